// Stand-in for the Facebook SDK's GraphResponse (the stand-in Graph request has no HTTP response to carry).
package com.facebook;

public class GraphResponse {
}
