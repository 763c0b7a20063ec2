package org.omg.spec.bpmn._20100524.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

/**
 * <p>Java class for tCorrelationSubscription complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="tCorrelationSubscription">
 *   &lt;complexContent>
 *     &lt;extension base="{http://www.omg.org/spec/BPMN/20100524/MODEL}tBaseElement">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.omg.org/spec/BPMN/20100524/MODEL}correlationPropertyBinding" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="correlationKeyRef" use="required" type="{http://www.w3.org/2001/XMLSchema}QName" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tCorrelationSubscription", propOrder = {
    "correlationPropertyBindings"
})
@XmlRootElement(name = "correlationSubscription")
public class CorrelationSubscription
    extends TBaseElement
{

    // Each binding is written as a correlationPropertyBinding element in list order. The field
    // name is tied to its propOrder entry.
    @XmlElement(name = "correlationPropertyBinding")
    protected List<CorrelationPropertyBinding> correlationPropertyBindings;
    // Marked required to match the schema, yet nothing in this class sets it. A new instance holds
    // null until setCorrelationKeyRef is called.
    @XmlAttribute(name = "correlationKeyRef", required = true)
    protected QName correlationKeyRef;

    /**
     * Gets the value of the correlationPropertyBindings property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the correlationPropertyBindings property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getCorrelationPropertyBindings().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link CorrelationPropertyBinding }
     * 
     * 
     */
    public List<CorrelationPropertyBinding> getCorrelationPropertyBindings() {
        // Unmarshalling leaves the field null when no bindings are present, so the list is created
        // here. Callers get an empty, writable list rather than null.
        if (correlationPropertyBindings == null) {
            correlationPropertyBindings = new ArrayList<CorrelationPropertyBinding>();
        }
        return this.correlationPropertyBindings;
    }

    /**
     * Gets the value of the correlationKeyRef property.
     * 
     * @return
     *     possible object is
     *     {@link QName }
     *     
     */
    public QName getCorrelationKeyRef() {
        // Returns null on a new instance, or when the attribute was absent in the input.
        return correlationKeyRef;
    }

    /**
     * Sets the value of the correlationKeyRef property.
     * 
     * @param value
     *     allowed object is
     *     {@link QName }
     *     
     */
    public void setCorrelationKeyRef(QName value) {
        this.correlationKeyRef = value;
    }

}
