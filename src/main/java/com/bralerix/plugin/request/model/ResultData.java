package com.bralerix.plugin.request.model;

/**
 * Envelope of every store server answer: the payload is under "data".
 */
public class ResultData<T> {
    /**
     * Gson leaves data null when the answer has no "data" key.
     */
    public T data;
}
