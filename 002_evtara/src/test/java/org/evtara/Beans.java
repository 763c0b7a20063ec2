package org.evtara;

import java.util.Properties;

import javax.ejb.embeddable.EJBContainer;
import javax.naming.NamingException;

/**
 * The embedded container that the tests share, booted once, and its beans.
 */
public class Beans {

    private static EJBContainer ejbContainer;

    public static synchronized <B> B lookup(Class<B> boClass) throws NamingException {
        if (ejbContainer == null) {
            Properties properties = new Properties();
            properties.put(EJBContainer.APP_NAME, "mts");
            ejbContainer = EJBContainer.createEJBContainer(properties);
        }
        return boClass.cast(ejbContainer.getContext().lookup("java:global/mts/mts-ejb-ice/" + boClass.getSimpleName()));
    }
}
