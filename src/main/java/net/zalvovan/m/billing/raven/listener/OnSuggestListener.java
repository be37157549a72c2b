/*
 * Declares no methods, so implementing it adds no obligations.
 */
package net.zalvovan.m.billing.raven.listener;

public interface OnSuggestListener {

}
