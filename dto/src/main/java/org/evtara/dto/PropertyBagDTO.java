package org.evtara.dto;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Named values handed to a business object beside its DTO, such as the version and file of an
 * import.
 */
public class PropertyBagDTO implements Serializable {

	private static final long serialVersionUID = 3110263431960148377L;

	private final Map<String, Object> propertyMap = new HashMap<String, Object>();

	public Map<String, Object> getPropertyMap() {
		return propertyMap;
	}

	public Object get(String name) {
		return propertyMap.get(name);
	}
}
