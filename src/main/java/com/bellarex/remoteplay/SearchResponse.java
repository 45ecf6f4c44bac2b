package com.bellarex.remoteplay;

import java.util.Map;

/**
 * A parsed discovery answer: its status code and its name:value headers.
 */
public final class SearchResponse {
   final int statusCode;
   /**
    * The map is held by reference, so later changes to it show here.
    */
   final Map<String, String> headers;

   public SearchResponse(int statusCode, Map<String, String> headers) {
      this.statusCode = statusCode;
      this.headers = headers;
   }
}
