package org.evtara.ejb.local;

import javax.ejb.Local;

/**
 * The application's settings.
 */
@Local
public interface PropertyMGRLocal {

    /**
     * The setting's value: true and false as a Boolean, else the text; null when it is not set.
     */
    Object get(String name);
}
