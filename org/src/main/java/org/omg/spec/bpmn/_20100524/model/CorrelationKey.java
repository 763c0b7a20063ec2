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
 * <p>Java class for tCorrelationKey complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="tCorrelationKey">
 *   &lt;complexContent>
 *     &lt;extension base="{http://www.omg.org/spec/BPMN/20100524/MODEL}tBaseElement">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.omg.org/spec/BPMN/20100524/MODEL}correlationPropertyRef" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="name" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tCorrelationKey", propOrder = {
    "correlationPropertyReves"
})
@XmlRootElement(name = "correlationKey")
public class CorrelationKey
    extends TBaseElement
{

    // Each QName in this list becomes one correlationPropertyRef element, in list order. The field
    // name must stay equal to its propOrder entry, or building the JAXB context fails.
    @XmlElement(name = "correlationPropertyRef")
    protected List<QName> correlationPropertyReves;
    // When null, no name attribute is written.
    @XmlAttribute(name = "name")
    protected String name;

    /**
     * Gets the value of the correlationPropertyReves property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the correlationPropertyReves property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getCorrelationPropertyReves().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link QName }
     * 
     * 
     */
    public List<QName> getCorrelationPropertyReves() {
        // Field access lets JAXB leave this null when the input has no such elements. The list is
        // therefore created on first use, and the getter never returns null.
        if (correlationPropertyReves == null) {
            correlationPropertyReves = new ArrayList<QName>();
        }
        return this.correlationPropertyReves;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        // An empty string is kept and written as an empty attribute, unlike null.
        this.name = value;
    }

}
