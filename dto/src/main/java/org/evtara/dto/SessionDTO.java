package org.evtara.dto;

import java.io.Serializable;

/**
 * The caller's session, handed through to every business object.
 */
public class SessionDTO implements Serializable {

	private static final long serialVersionUID = 5261794218350411927L;
}
