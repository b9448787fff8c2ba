package com.galvador.magapp;

/**
 * Receives the result of work that finished off the main thread.
 */
public interface CompletionHandler<T> {
    /**
     * Issue calls this on the main thread once its database work is done.
     */
    void handle(T output);
}
