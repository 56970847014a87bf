package com.solvitor.modules.onlineStoreModule.wooCommerce.data.common;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * All this class does is convert the JSON that is being parsed back into a
 * string and leave it alone, so nested values are kept as raw JSON text.
 */
public class JSON_StringConverter extends JsonDeserializer<String> {
	/**
	 * Declared but not used by this deserializer.
	 */
	private final static Logger LOGGER = LogManager.getLogger();
	
	/**
	 * Reads the current value as a tree and writes it back out as text. For example, an object
	 * value {"a":1} becomes the string {"a":1}.
	 */
	@Override
	public String deserialize(final JsonParser p, final DeserializationContext ctxt) throws IOException, JsonProcessingException {
		final ObjectMapper om = (ObjectMapper) p.getCodec();
		final JsonNode jn = om.readTree(p);
		return om.writeValueAsString(jn);
		
	}
}
