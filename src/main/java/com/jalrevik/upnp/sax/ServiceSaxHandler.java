/*
 * Builds a UPnP service object from a service description document as SAX events arrive.
 * startDocument creates the service from the context, device, id, type, version, description and
 * action fork passed to the setters, so those setters must be called before parsing. Inside
 * actionList, the name, direction and relatedStateVariable text is held in fields, and each
 * closing action tag adds an action with its input and output argument maps. Inside
 * serviceStateTable, each closing stateVariable tag adds a state variable with its data type,
 * allowed values or range, and default. Per-item fields are reset after each action or variable is
 * added, and getService returns the result.
 */
package com.jalrevik.upnp.sax;

import com.jalrevik.upnp.BaseDriver;
import com.jalrevik.upnp.impl.ActionFork;
import com.jalrevik.upnp.impl.AllowedValueRange;
import com.jalrevik.upnp.impl.ReflectActionFork;
import com.jalrevik.upnp.impl.TypeMap;
import com.jalrevik.upnp.impl.UPnPActionImpl;
import com.jalrevik.upnp.impl.UPnPLocalStateVariableImpl;
import com.jalrevik.upnp.impl.UPnPServiceSaxImpl;
import com.jalrevik.upnp.impl.UPnPStateVariableImpl;

import java.lang.reflect.Constructor;
import java.util.LinkedHashMap;
import java.util.Vector;

import org.osgi.framework.BundleContext;
import org.osgi.service.upnp.UPnPDevice;
import org.osgi.service.upnp.UPnPService;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class ServiceSaxHandler extends DefaultHandler implements ContentHandler, ErrorHandler
{
	private UPnPServiceSaxImpl service = null;

	private BundleContext context;

	private UPnPDevice device;

	private String id;

	private String type;

	private String version;

	private ActionFork fork;

	private String serviceDesc;

	/**
	 * Cleared only at start tags, not at end tags, so at a container's closing tag it still holds
	 * the last child's text plus whitespace; this is what lets the non-empty test in endElement
	 * pass for action, argument and stateVariable.
	 */
	private StringBuilder chars = new StringBuilder();

	// UPnP Action

	private boolean actionListFragment = false;

	private String argName = null;

	private String argDirection = null;

	private String argRelatedStateVariable = null;

	private String actionName = null;

	/**
	 * Counts name elements to tell an action's name from its argument names.
	 */
	private int nameCount = 0;

	private LinkedHashMap<String, String> in = null;

	private LinkedHashMap<String, String> out = null;

	// UPnP State variable fragments
	private boolean serviceStateTableFragment = false;

	private String serviceArgName = null;

	/**
	 * Never reset between variables, so a stateVariable element without attributes keeps the
	 * previous variable's value.
	 */
	private boolean sendEvents = false;

	private String dataType = null;

	private Vector<String> allowedValueList = null;

	private AllowedValueRange allowedValueRange = null;

	private String defaultValueString = null;

	private Object defaultValue = null;

	private String minimum = null;

	private String maximum = null;

	private String step = null;

	public void startElement(String namespaceURI, String lName, String qName, Attributes attrs) throws SAXException
	{
		// The local name is preferred, and qName is used only when the local name is empty.
		String name = SAXUtils.chooseSetValue(lName, qName);

		chars.setLength(0);

		if ("actionList".equals(name))
		{
			actionListFragment = true;
			nameCount = 0;
		}
		else if ("serviceStateTable".equals(name))
		{
			serviceStateTableFragment = true;
		}
		else if ("stateVariable".equals(name))
		{
			String sSendEvents = null;
			if (attrs.getLength() > 0)
			{
				// The first attribute is read whatever its name; "yes" in any case gives true, and
				// any other value gives false.
				sSendEvents = attrs.getValue(0);
			}
			if (sSendEvents != null)
			{
				this.sendEvents = sSendEvents.equalsIgnoreCase("yes");
			}
		}
		else if ("name".equals(name))
		{
			nameCount++;
		}
	}

	public void endElement(String namespaceURI, String lName, String qName) throws SAXException
	{
		String name = SAXUtils.chooseSetValue(lName, qName);

		if ("actionList".equals(name))
		{
			actionListFragment = false;
		}
		else if ("serviceStateTable".equals(name))
		{
			serviceStateTableFragment = false;
		}

		// The fragment flags limit this handling to elements inside actionList or
		// serviceStateTable.
		if (chars.length() > 0 && actionListFragment == true)
		{
			String charString = chars.toString().trim();

			if ("action".equals(name))
			{
				// in and out stay null for an action that has no arguments.
				UPnPActionImpl actionImpl = new UPnPActionImpl(getService(), fork, actionName, in, out);
				service.addAction(actionName, actionImpl);
				// reset state
				actionName = null;
				nameCount = 0;
				argName = null;
				argDirection = null;
				argRelatedStateVariable = null;
				in = null;
				out = null;
			}
			else if ("argument".equals(name))
			{
				// Both maps are created on an action's first argument, so they always exist
				// together.
				if (in == null)
				{
					in = new LinkedHashMap<String, String>();
					out = new LinkedHashMap<String, String>();
				}
				LinkedHashMap<String, String> argList = in;
				// Any direction other than "in", ignoring case, such as "out", sends the argument
				// to the output map.
				if (!argDirection.equalsIgnoreCase("in"))
				{
					argList = out;
				}
				argList.put(argName, argRelatedStateVariable);
			}
			else if ("argumentList".equals(name))
			{
				nameCount = 0;
			}
			else if ("name".equals(name))
			{
				// nameCount is reset when actionList opens, when argumentList closes and after
				// each action, so the action's own name is count 1 and its argument names inside
				// argumentList are 2, 3 and so on.
				if (nameCount == 1)
				{
					actionName = charString;
				}
				else
				{
					argName = charString;
				}
			}
			else if ("direction".equals(name))
			{
				argDirection = charString;
			}
			else if ("relatedStateVariable".equals(name))
			{
				argRelatedStateVariable = charString;
			}
		}
		else if (chars.length() > 0 && serviceStateTableFragment == true)
		{
			String charString = chars.toString().trim();

			if ("stateVariable".equals(name))
			{

				// Converted only at the variable's end, once dataType is known, whatever order the
				// two child elements came in.
				if (defaultValueString != null)
				{
					Class<?> javaType = TypeMap.getJavaDataType(dataType);
					defaultValue = TypeMap.getJavaObjectFromClassAndString(javaType, defaultValueString);
				}

				UPnPStateVariableImpl var = null;
				// A SOAP fork gives a plain state variable; any other fork is cast to
				// ReflectActionFork, and its reflection handler backs a local state variable.
				if (fork.getType() == ActionFork.Type.SOAP)
				{
					var = new UPnPStateVariableImpl(serviceArgName, dataType, sendEvents, allowedValueList,
							allowedValueRange, defaultValue);
				}
				else
				{
					// assert that if the fork is not SOAP, but is Reflect,
					// cast works
					ReflectActionFork raf = (ReflectActionFork) fork;
					var = new UPnPLocalStateVariableImpl(serviceArgName, dataType, sendEvents, allowedValueList,
							allowedValueRange, defaultValue, raf.getReflectionHandler());
				}

				service.addStateVariable(serviceArgName, var);

				// reset state
				serviceArgName = null;
				dataType = null;
				allowedValueList = null;
				allowedValueRange = null;
				defaultValueString = null;
				defaultValue = null;
				minimum = null;
				maximum = null;
				step = null;
			}
			else if ("name".equals(name))
			{
				serviceArgName = charString;
			}
			else if ("dataType".equals(name))
			{
				dataType = charString;
			}
			else if ("defaultValue".equals(name))
			{
				defaultValueString = charString;
			}
			else if ("allowedValue".equals(name))
			{
				if (allowedValueList == null)
				{
					allowedValueList = new Vector<String>();
				}
				allowedValueList.add(charString);
			}
			else if ("maximum".equals(name))
			{
				maximum = charString;
			}
			else if ("minimum".equals(name))
			{
				minimum = charString;
			}
			else if ("step".equals(name))
			{
				step = charString;
			}
			else if ("allowedValueRange".equals(name))
			{
				// Built when the range element closes, from the minimum, maximum and step read
				// inside it; a bound that getNumber cannot convert is set as null.
				allowedValueRange = new AllowedValueRange();

				if (maximum != null)
				{
					allowedValueRange.setMaximum(getNumber(dataType, maximum));
				}
				if (minimum != null)
				{
					allowedValueRange.setMinimum(getNumber(dataType, minimum));
				}
				if (step != null)
				{
					allowedValueRange.setStep((getNumber(dataType, step)));
				}
			}
		}
	}

	public void characters(char[] ch, int start, int len) throws SAXException
	{
		if (chars != null)
		{
			chars.append(ch, start, len);
		}
	}

	@Override
	public void startDocument() throws SAXException
	{
		try
		{
			// Any failure is wrapped in a SAXException, which ends the parse before any element is
			// handled.
			service = new UPnPServiceSaxImpl(context, device, id, type, version, serviceDesc, fork);
		}
		catch (Exception e1)
		{
			BaseDriver.log(1, "error creating new UPnPServiceSaxImpl", e1);
			throw new SAXException("error creating new UPnPServiceSaxImpl", e1);
		}
	}

	@Override
	public void warning(SAXParseException sex)
	{
		BaseDriver.log(2, "SAX warning during service description parse [" + sex.getLocalizedMessage() + "]", sex);
	}

	@Override
	public void error(SAXParseException sex) throws SAXParseException
	{
		BaseDriver.log(1, "SAX error during service description parse [" + sex.getLocalizedMessage() + "]", sex);
		// Errors are logged and rethrown, ending the parse; warnings are only logged.
		throw sex;
	}

	public UPnPService getService()
	{
		return service;
	}

	public void setContext(BundleContext context)
	{
		this.context = context;
	}

	public void setUPnPDevice(UPnPDevice device)
	{
		this.device = device;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

	public void setActionFork(ActionFork fork)
	{
		this.fork = fork;
	}

	public void setServiceDescription(String serviceDesc)
	{
		this.serviceDesc = serviceDesc;
	}

	/**
	 * Maps the UPnP type to a Java class through TypeMap and, if that class is a Number, calls its
	 * String constructor; with Integer, for example, "10" gives 10. A type that is not numeric, a
	 * class without that constructor, or text such as "ten" gives null.
	 */
	private Number getNumber(String dataType, String dataValue)
	{
		Number number = null;
		Class<Number> numberType = Number.class;
		Class<?> numberClass = TypeMap.getJavaDataType(dataType);
		if (numberType.isAssignableFrom(numberClass))
		{
			try
			{
				Constructor<?> con = numberClass.getConstructor(new Class[]
				{ String.class });
				number = (Number) con.newInstance(new Object[]
				{ dataValue });
			}
			catch (Exception ex)
			{
			}
		}
		return number;
	}
}
