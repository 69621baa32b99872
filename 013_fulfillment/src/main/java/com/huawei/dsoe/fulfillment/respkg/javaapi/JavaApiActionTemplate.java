/*
 * Action template registered as javaapi; it adds only that name to the RESTful template.
 */
package com.huawei.dsoe.fulfillment.respkg.javaapi;

import com.huawei.dsoe.fulfillment.respkg.restful.RestfulActionTemplate;

/**
 * Action模板
 *
 */
public class JavaApiActionTemplate extends RestfulActionTemplate {
	public static final String NAME = "javaapi";
}
