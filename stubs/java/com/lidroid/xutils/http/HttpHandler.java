// Stand-in for xUtils' HttpHandler: the handle send() and download() return; the app never uses it.
package com.lidroid.xutils.http;

public class HttpHandler<T> {
}
