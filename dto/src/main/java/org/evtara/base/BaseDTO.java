package org.evtara.base;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.evtara.annotation.Id;
import org.evtara.enumeration.DTOState;

/**
 * Base of every data object: its query criteria, its primary key (the field marked {@link Id}),
 * change tracking, its state and its child lists. Two DTOs are equal when they are of the same
 * class and have the same non-null key.
 */
public abstract class BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<String, Object> queryMap = new HashMap<String, Object>();

	private boolean updated;

	private DTOState dtoState = DTOState.UNSET;

	/**
	 * Property name -> value that a stored DTO must have to be found with this one as criteria.
	 */
	public Map<String, Object> getQueryMap() {
		return queryMap;
	}

	public Object getPrimaryKey() {
		try {
			Field idField = getIdField(getClass());
			return idField == null ? null : idField.get(this);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	public boolean isUpdated() {
		return updated;
	}

	/**
	 * Once a setter has changed a value the DTO stays updated; an unchanged value does not clear it.
	 */
	public void setUpdated(boolean updated) {
		this.updated = this.updated || updated;
	}

	public boolean isChanged(Object oldValue, Object newValue) {
		return !Objects.equals(oldValue, newValue);
	}

	public DTOState getDTOStates() {
		return dtoState;
	}

	public void setDTOState(DTOState dtoState) {
		this.dtoState = dtoState;
	}

	public boolean isDeleted() {
		return dtoState == DTOState.DELETED;
	}

	/**
	 * Puts the child in this DTO's list of the child's type, in place of an equal one.
	 */
	@SuppressWarnings("unchecked")
	public void addOrUpdateChildDTO(BaseDTO childDTO) {
		try {
			for (Field field : getFields(getClass())) {
				if (List.class.isAssignableFrom(field.getType()) && field.getGenericType() instanceof ParameterizedType
						&& ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0] == childDTO.getClass()) {
					List<BaseDTO> childDTOs = (List<BaseDTO>) field.get(this);
					int index = childDTOs.indexOf(childDTO);
					if (index >= 0) {
						childDTOs.set(index, childDTO);
					} else {
						childDTOs.add(childDTO);
					}
					setUpdated(true);
					return;
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		throw new IllegalArgumentException(getClass().getSimpleName() + " has no list of " + childDTO.getClass().getSimpleName());
	}

	/**
	 * The instance fields of the class and its superclasses, made accessible.
	 */
	public static List<Field> getFields(Class<?> dtoClass) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> current = dtoClass; current != null && current != Object.class; current = current.getSuperclass()) {
			for (Field field : current.getDeclaredFields()) {
				if (!java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		return fields;
	}

	public static Field getIdField(Class<?> dtoClass) {
		for (Field field : getFields(dtoClass)) {
			if (field.isAnnotationPresent(Id.class)) {
				return field;
			}
		}
		return null;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (other == null || other.getClass() != getClass()) {
			return false;
		}
		Object primaryKey = getPrimaryKey();
		return primaryKey != null && primaryKey.equals(((BaseDTO) other).getPrimaryKey());
	}

	@Override
	public int hashCode() {
		Object primaryKey = getPrimaryKey();
		return primaryKey == null ? System.identityHashCode(this) : primaryKey.hashCode();
	}
}
