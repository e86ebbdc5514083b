/*
 * Holds an account, password and factory id as plain strings with getters and setters; each value
 * is kept exactly as set.
 */
package com.torlatec.producer.bean;

public class UserInfo {

    private String account;
    private String password;
    private String factory_id;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFactory_id() {
        return factory_id;
    }

    public void setFactory_id(String factory_id) {
        this.factory_id = factory_id;
    }
}
