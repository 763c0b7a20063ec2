package org.omg.spec.bpmn._20100524.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

/**
 * <p>Java class for tCorrelationProperty complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="tCorrelationProperty">
 *   &lt;complexContent>
 *     &lt;extension base="{http://www.omg.org/spec/BPMN/20100524/MODEL}tRootElement">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.omg.org/spec/BPMN/20100524/MODEL}correlationPropertyRetrievalExpression" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *       &lt;attribute name="name" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="type" type="{http://www.w3.org/2001/XMLSchema}QName" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tCorrelationProperty", propOrder = {
    "correlationPropertyRetrievalExpressions"
})
public class TCorrelationProperty
    extends TRootElement
{

    // The schema needs at least one retrieval expression, but an untouched or empty list yields no
    // such elements. Nothing in this class enforces the minimum.
    @XmlElement(name = "correlationPropertyRetrievalExpression", required = true)
    protected List<CorrelationPropertyRetrievalExpression> correlationPropertyRetrievalExpressions;
    // name is a plain string; when null, the attribute is left out.
    @XmlAttribute(name = "name")
    protected String name;
    // type is a QName, not a Java class or plain string. It is written with a namespace prefix,
    // and null omits the attribute.
    @XmlAttribute(name = "type")
    protected QName type;

    /**
     * Gets the value of the correlationPropertyRetrievalExpressions property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the correlationPropertyRetrievalExpressions property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getCorrelationPropertyRetrievalExpressions().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link CorrelationPropertyRetrievalExpression }
     * 
     * 
     */
    public List<CorrelationPropertyRetrievalExpression> getCorrelationPropertyRetrievalExpressions() {
        // Lazy creation keeps the getter from returning null, including after unmarshalling input
        // that lacked these elements.
        if (correlationPropertyRetrievalExpressions == null) {
            correlationPropertyRetrievalExpressions = new ArrayList<CorrelationPropertyRetrievalExpression>();
        }
        return this.correlationPropertyRetrievalExpressions;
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
        // Null here likewise removes the name attribute from output.
        this.name = value;
    }

    /**
     * Gets the value of the type property.
     * 
     * @return
     *     possible object is
     *     {@link QName }
     *     
     */
    public QName getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *     allowed object is
     *     {@link QName }
     *     
     */
    public void setType(QName value) {
        // Accepts null, which drops the attribute on the next marshal.
        this.type = value;
    }

}
