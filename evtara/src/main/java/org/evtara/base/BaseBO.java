/*
 * Keeps the DTOs of every business object in one static in-memory store shared by all instances,
 * each business object handling the one DTO class named as its type argument. A save runs the
 * validation and begin hooks first. Then, under a lock on the store, it assigns missing keys,
 * copies the DTO and puts it, plus any nested DTO of the same class, into that class's map; it
 * copies again for the caller and runs the post hook. A find filters a snapshot of the class's map
 * by the criteria's query map and hands the matches to a post-processing hook. Subclasses change
 * behaviour by overriding these protected hooks, which do nothing here.
 */
package org.evtara.base;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.evtara.annotation.GeneratedValue;
import org.evtara.dto.PropertyBagDTO;
import org.evtara.dto.SessionDTO;
import org.evtara.enumeration.GenerationSource;
import org.evtara.enumeration.Operation;
import org.evtara.exceptions.AuthenticationException;
import org.evtara.exceptions.AuthorizationException;
import org.evtara.exceptions.ConstraintViolationException;
import org.evtara.exceptions.MtsException;
import org.evtara.exceptions.NotFoundException;
import org.evtara.exceptions.ValidationException;
import org.evtara.util.LogUtils;
import org.evtara.util.StringUtils;
import org.evtara.util.support.DeepCopy;

/**
 * Base of the business objects: adds, updates and finds the DTOs of one class, with hooks that a
 * business object overrides to validate and post-process them. The DTOs are stored in memory, one
 * map per DTO class, key -> deep copy, in insertion order.
 */
public abstract class BaseBO<T extends BaseDTO> {

    /**
     * Both static maps are read and written only inside synchronized (STORE) blocks, which keeps
     * the key counting and storing of concurrent saves apart.
     */
    private static final Map<Class<?>, Map<Object, BaseDTO>> STORE = new HashMap<Class<?>, Map<Object, BaseDTO>>();
    /**
     * The last Integer key handed out per concrete DTO class; a class that is absent has had none
     * yet, so its first key is 1.
     */
    private static final Map<Class<?>, Integer> LAST_KEYS = new HashMap<Class<?>, Integer>();

    protected final LogUtils logger = LogUtils.getLogger(getClass());

    /**
     * Resolved once per instance during construction, so a business object without a type argument
     * fails when it is created.
     */
    private final Class<T> dtoClass = getDtoClass();

    @SuppressWarnings("unchecked")
    private Class<T> getDtoClass() {
        // Walks up from the runtime class to the first class whose generic superclass is BaseBO<X>
        // and returns X. FileBO extends BaseBO<FileDTO> gives FileDTO, and a subclass of FileBO
        // finds the same type one level up. A raw BaseBO superclass is no ParameterizedType, so
        // the walk reaches null and throws.
        for (Class<?> current = getClass(); current != null; current = current.getSuperclass()) {
            Type superclass = current.getGenericSuperclass();
            if (superclass instanceof ParameterizedType && ((ParameterizedType) superclass).getRawType() == BaseBO.class) {
                return (Class<T>) ((ParameterizedType) superclass).getActualTypeArguments()[0];
            }
        }
        throw new IllegalStateException(getClass() + " does not name its DTO class");
    }

    public T addMain(T baseDTO, Class queryClass, SessionDTO sessionDTO, PropertyBagDTO propertyBagDTO)
        throws ValidationException, NotFoundException, ConstraintViolationException, MtsException, AuthenticationException, AuthorizationException {
        return save(baseDTO, Operation.ADD, queryClass, sessionDTO, propertyBagDTO);
    }

    /**
     * Replaces the stored DTO that has the same key.
     */
    public T updateMainNew(T baseDTO, Class queryClass, SessionDTO sessionDTO, PropertyBagDTO propertyBagDTO)
        throws ValidationException, NotFoundException, ConstraintViolationException, MtsException, AuthenticationException, AuthorizationException {
        return save(baseDTO, Operation.UPDATE, queryClass, sessionDTO, propertyBagDTO);
    }

    /**
     * Add and update store alike, with put under the key, so an add whose key is already stored
     * replaces that DTO and keeps its place in insertion order; only the post hook differs. A hook
     * that throws before the lock leaves the store untouched, while an exception from postAdd or
     * postUpdate comes after the DTO is stored.
     */
    private T save(T baseDTO, Operation operation, Class queryClass, SessionDTO sessionDTO, PropertyBagDTO propertyBagDTO)
        throws ValidationException, NotFoundException, ConstraintViolationException, MtsException, AuthenticationException, AuthorizationException {
        // The list starts with the query class and is handed to both hooks as a mutable list.
        List<Class> validationClasses = new ArrayList<Class>();
        validationClasses.add(queryClass);
        validateAddOrUpdate(baseDTO, operation, queryClass, validationClasses, sessionDTO, propertyBagDTO);
        processBegin(baseDTO, operation, queryClass, validationClasses, sessionDTO, false, propertyBagDTO);
        T storedDTO;
        synchronized (STORE) {
            // Keys are set on the caller's DTO and its nested DTOs before copying, so the caller's
            // own object holds the generated keys after the call.
            forEachDTO(baseDTO, BaseBO::setKey);
            storedDTO = DeepCopy.copy(baseDTO);
            // every DTO of this class found inside the stored one is stored under its own key too
            forEachDTO(storedDTO, dto -> {
                // Matches the exact class only: nested DTOs of other classes or subclasses get
                // keys above but are not stored here.
                if (dto.getClass() == dtoClass) {
                    storeOf(dtoClass).put(dto.getPrimaryKey(), dto);
                }
            });
        }
        // The returned DTO comes from a second DeepCopy.copy of the stored one, and the post hook
        // runs on that returned DTO after storing.
        T savedDTO = DeepCopy.copy(storedDTO);
        if (operation == Operation.ADD) {
            postAdd(savedDTO, queryClass, sessionDTO, propertyBagDTO);
        } else {
            postUpdate(savedDTO, queryClass, sessionDTO, propertyBagDTO);
        }
        return savedDTO;
    }

    private interface DTOAction {
        void accept(BaseDTO baseDTO) throws IllegalAccessException;
    }

    /**
     * Runs the action on the DTO and on every DTO reachable from it through its DTO fields and
     * lists, once each.
     */
    private static void forEachDTO(BaseDTO baseDTO, DTOAction action) {
        try {
            // Visits are tracked by identity, not equals. A cycle such as a child pointing back to
            // its parent therefore ends, and two equal but distinct DTOs are both visited.
            // Reflection errors become unchecked.
            forEachDTO(baseDTO, action, Collections.newSetFromMap(new IdentityHashMap<BaseDTO, Boolean>()));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void forEachDTO(BaseDTO baseDTO, DTOAction action, Set<BaseDTO> visited) throws IllegalAccessException {
        if (!visited.add(baseDTO)) {
            return;
        }
        // Pre-order: the action runs on a DTO before its children, so in save a parent gets its
        // key before them.
        action.accept(baseDTO);
        for (Field field : BaseDTO.getFields(baseDTO.getClass())) {
            // Only fields listed by BaseDTO.getFields are followed, and only a DTO value or the
            // DTO items of a List; sets, maps and arrays are not searched.
            for (BaseDTO childDTO : getChildDTOs(field.get(baseDTO))) {
                forEachDTO(childDTO, action, visited);
            }
        }
    }

    /**
     * Gives the DTO a key where its AUTO key is null: an Integer key counts up per class, a String
     * key is a hash id.
     */
    private static void setKey(BaseDTO baseDTO) throws IllegalAccessException {
        Field idField = BaseDTO.getIdField(baseDTO.getClass());
        GeneratedValue generatedValue = idField == null ? null : idField.getAnnotation(GeneratedValue.class);
        // A key that is already set is kept and does not move the counter. A DTO whose id lacks an
        // AUTO GeneratedValue is left as it is.
        if (generatedValue != null && generatedValue.source() == GenerationSource.AUTO && idField.get(baseDTO) == null) {
            if (idField.getType() == Integer.class) {
                // Counts per concrete class: the first FileDTO without a key gets 1 and the next
                // gets 2. The count lives only in memory.
                Integer lastKey = LAST_KEYS.getOrDefault(baseDTO.getClass(), 0) + 1;
                LAST_KEYS.put(baseDTO.getClass(), lastKey);
                idField.set(baseDTO, lastKey);
            } else {
                // Any id field that is not Integer receives StringUtils.getHashId's value, so the
                // field's type must accept it.
                idField.set(baseDTO, StringUtils.getHashId());
            }
        }
    }

    /**
     * null or any other value yields an empty list, and items of a list that are not DTOs are
     * skipped.
     */
    private static List<BaseDTO> getChildDTOs(Object value) {
        List<BaseDTO> childDTOs = new ArrayList<BaseDTO>();
        if (value instanceof BaseDTO) {
            childDTOs.add((BaseDTO) value);
        } else if (value instanceof List) {
            for (Object item : (List<?>) value) {
                if (item instanceof BaseDTO) {
                    childDTOs.add((BaseDTO) item);
                }
            }
        }
        return childDTOs;
    }

    private static Map<Object, BaseDTO> storeOf(Class<?> dtoClass) {
        // Creates an empty insertion-ordered map on first use, so a class that was never saved
        // gives an empty map, not null.
        return STORE.computeIfAbsent(dtoClass, key -> new LinkedHashMap<Object, BaseDTO>());
    }

    /**
     * Copies of the stored DTOs of the class, key -> DTO.
     */
    @SuppressWarnings("unchecked")
    public static <D extends BaseDTO> Map<Object, D> getStoredDTOMap(Class<D> dtoClass) {
        synchronized (STORE) {
            // The class's map is copied into a new LinkedHashMap under the lock. Callers then
            // iterate the result without the lock, and later saves do not change its entries.
            return (Map<Object, D>) DeepCopy.copy(new LinkedHashMap<Object, BaseDTO>(storeOf(dtoClass)));
        }
    }

    /**
     * The stored DTOs whose properties match every entry of the criteria's query map, then
     * post-processed.
     */
    @SuppressWarnings("unchecked")
    public List<T> findByQueryListMain(T searchCriteriaDTO, Class queryClass, List<Class> childClassDTOs, SessionDTO sessionDTO, PropertyBagDTO propertyBagDTO)
        throws MtsException, ValidationException, NotFoundException, AuthenticationException, AuthorizationException {
        List<T> baseDTOs = new ArrayList<T>();
        // Matches keep store order, which is the order of first insertion. An empty query map
        // matches every stored DTO.
        for (BaseDTO storedDTO : getStoredDTOMap(dtoClass).values()) {
            if (isMatch(storedDTO, searchCriteriaDTO.getQueryMap())) {
                baseDTOs.add((T) storedDTO);
            }
        }
        // The criteria DTO is passed as the parent DTO, with an empty list of validation classes.
        // The hook gets the same list that is returned, so it can change it in place.
        postProcessBaseDTOs(searchCriteriaDTO, baseDTOs, Operation.FIND, queryClass, new ArrayList<Class>(), childClassDTOs, sessionDTO, propertyBagDTO);
        return baseDTOs;
    }

    public T findByQueryMain(T searchCriteriaDTO, Class queryClass, List<Class> childClassDTOs, SessionDTO sessionDTO, PropertyBagDTO propertyBagDTO)
        throws MtsException, ValidationException, NotFoundException, AuthenticationException, AuthorizationException {
        // With several matches, the first in store order is returned. No match gives a
        // NotFoundException naming the class and the query map.
        List<T> baseDTOs = findByQueryListMain(searchCriteriaDTO, queryClass, childClassDTOs, sessionDTO, propertyBagDTO);
        if (baseDTOs.isEmpty()) {
            throw new NotFoundException(dtoClass.getSimpleName() + " not found for " + searchCriteriaDTO.getQueryMap());
        }
        return baseDTOs.get(0);
    }

    /**
     * A property matches by its own name, else by the name one level down in a DTO property
     * (versionId is cdsVersionDTO.versionId); an enum matches its name or its code.
     */
    private static boolean isMatch(BaseDTO baseDTO, Map<String, Object> queryMap) {
        try {
            for (Map.Entry<String, Object> query : queryMap.entrySet()) {
                Object value = getProperty(baseDTO, query.getKey());
                // Every entry must match. A stored property that is null or not found never
                // matches, not even a null criterion, since String.valueOf turns that into the
                // text null.
                if (value == null || !isValueMatch(value, String.valueOf(query.getValue()))) {
                    return false;
                }
            }
            return true;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The DTO's own field wins even when it is null. Only when the DTO has no such field is each
     * DTO-valued field searched, one level deep in getFields order, and the first one that has the
     * name is used.
     */
    private static Object getProperty(BaseDTO baseDTO, String name) throws IllegalAccessException {
        Field field = getField(baseDTO.getClass(), name);
        if (field != null) {
            return field.get(baseDTO);
        }
        for (Field dtoField : BaseDTO.getFields(baseDTO.getClass())) {
            Object childDTO = dtoField.get(baseDTO);
            Field childField = childDTO instanceof BaseDTO ? getField(childDTO.getClass(), name) : null;
            if (childField != null) {
                return childField.get(childDTO);
            }
        }
        return null;
    }

    private static Field getField(Class<?> dtoClass, String name) {
        for (Field field : BaseDTO.getFields(dtoClass)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        return null;
    }

    private static boolean isValueMatch(Object value, String criteria) throws ReflectiveOperationException {
        // For an enum whose name differs from the criterion, the first public getCode method
        // decides. Otherwise, as for any other value, the String.valueOf text is compared, so the
        // Integer 3 matches the criterion 3.
        if (value instanceof Enum && !((Enum<?>) value).name().equals(criteria)) {
            for (Method method : value.getClass().getMethods()) {
                if (method.getName().equals("getCode")) {
                    return method.invoke(value).equals(criteria);
                }
            }
        }
        return String.valueOf(value).equals(criteria);
    }

    /**
     * Runs first in save, before any key is set; throwing here stops the save.
     */
    protected void validateAddOrUpdate(T baseDTO, Operation operation, Class queryClass, List<Class> validationClasses, SessionDTO sessionDTO, PropertyBagDTO propertyBagDTO)
        throws ValidationException, NotFoundException, ConstraintViolationException, MtsException, AuthenticationException, AuthorizationException {
    }

    /**
     * Runs second; save always passes false for skipCheckAuthority.
     */
    protected void processBegin(T baseDTO, Operation operation, Class queryClass, List<Class> validationClasses, SessionDTO sessionDTO, boolean skipCheckAuthority,
        PropertyBagDTO propertyBagDTO) throws MtsException, ValidationException, NotFoundException, AuthenticationException, AuthorizationException {
    }

    protected void postAdd(T baseDTO, Class queryClass, SessionDTO sessionDTO, PropertyBagDTO propertyBagDTO)
        throws ConstraintViolationException, NotFoundException, MtsException, ValidationException, AuthenticationException, AuthorizationException {
    }

    protected void postUpdate(T baseDTO, Class queryClass, SessionDTO sessionDTO, PropertyBagDTO propertyBagDTO)
        throws ConstraintViolationException, NotFoundException, MtsException, ValidationException, AuthenticationException, AuthorizationException {
    }

    protected void postProcessBaseDTOs(BaseDTO parentDTO, List<T> baseDTOs, Operation operation, Class queryClass, List<Class> validationClasses,
        List<Class> childClassDTOs, SessionDTO sessionDTO, PropertyBagDTO propertyBagDTO)
        throws MtsException, ValidationException, NotFoundException, AuthenticationException, AuthorizationException {
    }
}
