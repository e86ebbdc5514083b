/*
 * Contract for turning a raw JSON response string into a result object.
 */
package com.torlatec.producer.json;

public interface ISerialize<T> {
	
	T deserialize(String json);
}
