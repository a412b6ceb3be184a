/*
 * Collects the input argument values of one UPnP action while SAX parses a control request body.
 * setUPnPAction must be called before parsing, because both element callbacks compare each element
 * name with the action name it stores. Elements that close between the action element's start and
 * end tags are matched against the action's input argument names. Their trimmed text is converted
 * to the Java type of the argument's state variable and put into inArgs, which getInArgs returns
 * once the parse is done.
 */
package com.jalrevik.upnp.sax;

import com.jalrevik.upnp.BaseDriver;
import com.jalrevik.upnp.impl.TypeMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.osgi.service.log.LogService;
import org.osgi.service.upnp.UPnPAction;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 *
 * SAX parser for the UPnP Actions.
 * The parsing focuses on the action that is currently being
 * executed and collects the values of its input arguments.
 */
public class ControlSAXHandler
    extends DefaultHandler implements ContentHandler, ErrorHandler
{


    /**
     * Cleared at every start tag, so at an end tag it holds only the text read since the most
     * recent start tag.
     */
    private StringBuilder chars = new StringBuilder();
    private UPnPAction uPnPAction = null;
    private String actionName = null;
    private Hashtable<String, Object> inArgs = new Hashtable<String, Object>();
    private List<String> inArgumentNames = new ArrayList<String>();
    
    /**
     * True from the action element's start tag until its end tag, which marks the region where
     * arguments are read.
     */
    private boolean inAction = false;

    public void startElement (String uri, String localName, String qName,
                       Attributes attributes)
        throws SAXException
    {
        String s = SAXUtils.chooseSetValue(localName, qName);
        
        if(actionName.equals(s)) {
            inAction = true;
        }

        chars.setLength(0);
    }

    public void endElement (String uri, String localName, String qName)
            throws SAXException
    {
        
        // First check that we are in the right action part. 
        String argName = SAXUtils.chooseSetValue(localName, qName);
        
        // The flag is cleared before the check below, so the action element's own end tag is never
        // stored as an argument.
        if (actionName.equals(argName))
        {
            inAction = false;
        }
        
        if (inAction)
        {
            // An empty argument list means nothing is stored, even the Browse ContainerID case.
            // Otherwise Browse's ContainerID is accepted even when it is not among the input
            // names.
            if (!inArgumentNames.isEmpty()
                && (inArgumentNames.contains(argName)
                    || (actionName.equals("Browse") && argName.equals("ContainerID"))))
            {
                String argValue = chars.toString().trim();
                // ContainerID of Browse is stored as the raw trimmed string, with no
                // state-variable lookup or type conversion.
                if (!(actionName.equals("Browse") && argName.equals("ContainerID")))
                {
                    // The argument's related state variable supplies the Java class, and TypeMap
                    // turns the text into an object of that class.
                    Class<?> javaType = uPnPAction.getStateVariable(argName).getJavaDataType();
                    Object value = TypeMap.getJavaObjectFromClassAndString(javaType, argValue);
                    inArgs.put(argName, value);
                } else {
                    inArgs.put(argName, argValue);
                }
            }
        }
    }

    public void characters (char [] ch, int start, int length)
            throws SAXException
    {
        if (chars != null)
        {
            chars.append(ch, start, length);
        }
    }
    
    public ControlSAXHandler()
    {
    }
    
    public void setUPnPAction(UPnPAction uPnPAction)
    {
        this.uPnPAction = uPnPAction;
        this.actionName = uPnPAction.getName();
        
        String[] ina = uPnPAction.getInputArgumentNames();

        // If the action has no input arguments, the list stays empty and endElement stores
        // nothing.
        if(ina != null && ina.length > 0)
            this.inArgumentNames = Arrays.asList(ina);
    }

    public Hashtable<String, Object> getInArgs()
    {
        return this.inArgs;
    }

    /**
     * Replaces the table that endElement writes into, so later parses add entries to the caller's
     * table.
     */
    public void setInArgs(Hashtable<String, Object> inArgs)
    {
        this.inArgs = inArgs;
    }
    
    
    // Error Handler methods
    public void warning (SAXParseException sex) {
        BaseDriver.log(LogService.LOG_WARNING,
            "SAX warning [" + sex.getLocalizedMessage() + "]", sex);
    }
    
    public void error (SAXParseException sex)
            throws SAXParseException
    {
        BaseDriver.log(LogService.LOG_ERROR,
            "SAX error [" + sex.getLocalizedMessage() + "]", sex);
        
        // Rethrowing stops the parse, so inArgs may hold only the arguments read before the error.
        throw sex;
    }
}
