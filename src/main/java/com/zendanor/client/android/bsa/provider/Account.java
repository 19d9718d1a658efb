package com.zendanor.client.android.bsa.provider;

/**
 * A signed-in account as the security module names it; no member is used.
 */
public class Account {

}
