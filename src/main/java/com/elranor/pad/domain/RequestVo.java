/*
 * Bundles the context, URL, string parameters and parser for one request in public fields.
 */
package com.elranor.pad.domain;

import android.content.Context;

import com.elranor.pad.parser.BaseParser;

import java.util.HashMap;

public class RequestVo {
	public Context context;
	public String requestUrl;
	public HashMap<String, String> requestDataMap;
	public BaseParser<?> jsonParser;
}
