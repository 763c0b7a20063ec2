package org.omg.spec.bpmn._20100524.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for tUserTask complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="tUserTask">
 *   &lt;complexContent>
 *     &lt;extension base="{http://www.omg.org/spec/BPMN/20100524/MODEL}tTask">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.omg.org/spec/BPMN/20100524/MODEL}rendering" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="implementation" type="{http://www.w3.org/2001/XMLSchema}string" default="##unspecified" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tUserTask", propOrder = {
    "renderings"
})
public class TUserTask
    extends TTask
{

    @XmlElement(name = "rendering")
    protected List<Rendering> renderings;
    // Null means not set. If "##unspecified" is set explicitly, it is stored and written out,
    // unlike the null case.
    @XmlAttribute(name = "implementation")
    protected String implementation;

    /**
     * Gets the value of the renderings property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the renderings property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getRenderings().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link Rendering }
     * 
     * 
     */
    public List<Rendering> getRenderings() {
        // Lazily created; renderings absent from the input leave the field null until first
        // access.
        if (renderings == null) {
            renderings = new ArrayList<Rendering>();
        }
        return this.renderings;
    }

    /**
     * Gets the value of the implementation property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getImplementation() {
        // Only reading applies the schema default; the field stays null. With field access, the
        // attribute is omitted on marshal even though this getter reports "##unspecified".
        if (implementation == null) {
            return "##unspecified";
        } else {
            return implementation;
        }
    }

    /**
     * Sets the value of the implementation property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setImplementation(String value) {
        // Setting null makes the getter fall back to the default and removes the attribute from
        // output.
        this.implementation = value;
    }

}
