/*
 * Lets an object store and return an arbitrary execution scope object.
 */
package com.nortavia.net.eventbus;

public interface HasExecutionScope {
    public void setExecutionScope(Object executionScope);
    public Object getExecutionScope();
}
