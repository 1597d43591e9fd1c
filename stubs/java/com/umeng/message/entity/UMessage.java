// Stand-in for Umeng's UMessage, a pushed message. There is no remote push service here, so none
// is ever made.
package com.umeng.message.entity;

public class UMessage {
}
