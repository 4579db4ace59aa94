/*
 * Base for request models, each of which returns its own request path.
 */
package com.telvetra.personalphotos.service.api.model;

public abstract class Request {
    public abstract String getRequestPath();
}
