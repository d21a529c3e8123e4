/*
 * Names the two HTTP request methods, GET and POST.
 */
package com.selrira.midapp.ast.api.astchannel;

public enum AstHttpMethod {
    GET,
    POST
}
