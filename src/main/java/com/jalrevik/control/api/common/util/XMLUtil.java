package com.jalrevik.control.api.common.util;

import com.jalrevik.control.api.common.ResourceHandler;
import com.jalrevik.control.api.common.type.TypeFactory;

import java.io.StringWriter;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * A small helper class to provide helper methods for simple framework.
 *
 */
public class XMLUtil {
	/**
	 * One Persister is shared by every call, so both helpers reuse the same serializer instance.
	 */
	private static Serializer serializer = new Persister();
	
	/**
	 * Returns an empty string for a null object or when encoding fails; failures are logged, never
	 * thrown.
	 */
	public static String toXML(Object objecToTransformIntoXML) {
		StringWriter writer = new StringWriter();
		
		if(objecToTransformIntoXML != null) {
			try {
				serializer.write(objecToTransformIntoXML, writer);
			} catch (Throwable e) {
				LogUtil.logError(ResourceHandler.getLog(), "Error xml encoding object: " + objecToTransformIntoXML, e);
			}
		}
		
		return writer.toString();
	}
	
	/**
	 * Returns null when either argument is null or when decoding fails; errors are logged rather
	 * than thrown.
	 */
	public static Object toObject(String xml, Class objectToTransformTo) {
		Object result = null;
		
		if(xml != null && objectToTransformTo != null) {
			try {
				Object type = TypeFactory.getInstance(objectToTransformTo);
				
				// in case some multi class loaders are trying to reference the type object to grab types etc from
				// the jar. So setting this to the context class loader for the type
				ClassLoader cl = type.getClass().getClassLoader();
				if(cl != null) {
					Thread.currentThread().setContextClassLoader(cl);
				}
				
				// Reads into the class of the instance from TypeFactory rather than the requested
				// class, so the returned object has that instance's runtime type.
				result = serializer.read(type.getClass(), xml);
			} catch (Throwable e) {
				LogUtil.logError(ResourceHandler.getLog(), "Error xml decoding object: " + xml, e);
			}
		}
		return result;
	}

}
