package org.omg.spec.bpmn._20100524.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for tCategory complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="tCategory">
 *   &lt;complexContent>
 *     &lt;extension base="{http://www.omg.org/spec/BPMN/20100524/MODEL}tRootElement">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.omg.org/spec/BPMN/20100524/MODEL}categoryValue" maxOccurs="unbounded" minOccurs="0"/>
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
@XmlType(name = "tCategory", propOrder = {
    "categoryValues"
})
public class TCategory
    extends TRootElement
{

    // Each CategoryValue becomes one categoryValue element in list order. The type has no
    // @XmlRootElement, so marshalling it alone requires a JAXBElement wrapper.
    @XmlElement(name = "categoryValue")
    protected List<CategoryValue> categoryValues;
    // When null, the name attribute is omitted, while an empty string writes an empty one.
    @XmlAttribute(name = "name")
    protected String name;

    /**
     * Gets the value of the categoryValues property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the categoryValues property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getCategoryValues().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link CategoryValue }
     * 
     * 
     */
    public List<CategoryValue> getCategoryValues() {
        // The field is null after unmarshalling input with no categoryValue elements. Creating the
        // list here keeps the getter from ever returning null.
        if (categoryValues == null) {
            categoryValues = new ArrayList<CategoryValue>();
        }
        return this.categoryValues;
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
        // No trimming or checking is done; the value is kept exactly as passed.
        this.name = value;
    }

}
