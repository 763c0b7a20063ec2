package org.pelnezo.term.supportedConcepts;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * <p>This object contains factory methods for each Java content interface
 * and Java element interface generated in the org.pelnezo.term.supportedConcepts package. 
 * <p>An ObjectFactory allows you to programatically construct new instances of the Java representation
 * for XML content. The Java representation of XML content can consist of
 * schema derived interfaces and classes representing the binding of schema
 * type definitions, element declarations and model groups.  Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {


    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: org.pelnezo.term.supportedConcepts
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link PelneZoConcept }
     * 
     */
    public PelneZoConcept createPelneZoConcept() {
        // Each call returns a new, unshared instance and nothing is cached, so callers may change
        // the result freely.
        return new PelneZoConcept();
    }

    /**
     * Create an instance of {@link SupportedPelneZoConceptsConfigFile }
     * 
     */
    public SupportedPelneZoConceptsConfigFile createSupportedPelneZoConceptsConfigFile() {
        // JAXB may call these factory methods while unmarshalling, so each must stay public, take
        // no arguments and return a new object.
        return new SupportedPelneZoConceptsConfigFile();
    }

    /**
     * Create an instance of {@link SupportedConceptsForType }
     * 
     */
    public SupportedConceptsForType createSupportedConceptsForType() {
        // A bound class added to this package needs its own matching create method here.
        return new SupportedConceptsForType();
    }

    /**
     * Create an instance of {@link SupportedPelneZoConcept }
     * 
     */
    public SupportedPelneZoConcept createSupportedPelneZoConcept() {
        return new SupportedPelneZoConcept();
    }

}
