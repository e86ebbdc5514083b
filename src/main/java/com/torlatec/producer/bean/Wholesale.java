/*
 * Holds five string fields (id, minimum, maximum, name, price) behind plain getters and setters.
 * Nothing is validated or converted, so an unset field reads as null, and any numeric use of
 * minimum, maximum or price is left to the code that reads them.
 */
package com.torlatec.producer.bean;

public class Wholesale {

    private String id;
    private String minimum;
    private String maximum;
    private String name;
    private String price;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMinimum() {
        return minimum;
    }

    public void setMinimum(String minimum) {
        this.minimum = minimum;
    }

    public String getMaximum() {
        return maximum;
    }

    public void setMaximum(String maximum) {
        this.maximum = maximum;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
