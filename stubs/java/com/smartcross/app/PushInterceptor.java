// Stand-in for the push library's interceptor hook (com.smartcross.app.PushInterceptor): a
// registered interceptor is offered every push payload before the library handles it.
package com.smartcross.app;

public interface PushInterceptor {
    /**
     * Returns true when the payload was consumed and must not be handled further.
     */
    boolean intercept(String payload);
}
