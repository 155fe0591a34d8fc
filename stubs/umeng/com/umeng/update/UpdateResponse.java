package com.umeng.update;

/**
 * Stand-in for the Umeng update SDK's answer; it is never filled, as there is never an update.
 */
public class UpdateResponse {
}
