/*
 * success decides which of data or message the caller should read.
 */
package com.wellaren.service.forum;

/** What the forum answered: data on success, else its message. */
public class ServiceResult<T> {
    public boolean success;
    public T data;
    public String message;
}
