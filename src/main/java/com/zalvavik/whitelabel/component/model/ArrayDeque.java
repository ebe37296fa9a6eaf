package com.zalvavik.whitelabel.component.model;

/**
 * The queue of SerialExecutor: the JDK's array deque under the app's package.
 */
public class ArrayDeque<E> extends java.util.ArrayDeque<E> {
}
