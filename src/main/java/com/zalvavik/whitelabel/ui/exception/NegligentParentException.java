package com.zalvavik.whitelabel.ui.exception;

/**
 * A list screen leaves the selection of a row to its fragment.
 */
public class NegligentParentException extends Exception {
}
