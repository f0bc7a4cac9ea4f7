package org.priledor.util.xmlbeans;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SchemaTypeLoader;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

/**
 * Converts between XmlBeans document types and their content types along the schema hierarchy,
 * retyping or copying where a plain Java cast cannot.
 */
public class XmlObjectCaster {
	/**
	 * A null replacement element drops the outer element of the parsed stream, so its content
	 * loads straight into the target type.
	 */
	private static final XmlOptions fragmentLoadOptions = 
		new XmlOptions().setLoadReplaceDocumentElement(null);
	 
	
	/**
	 * this will determine if the source object can be cast as a
	 * target object.
	 * @param allowUpCasting - up cast means the target is a more derived 
	 * class than the source.
	 */
	public final static boolean canCast(Class<? extends XmlObject> targetClass, XmlObject source, 
			boolean allowUpCasting) {
		SchemaTypeLoader loader = XmlBeans.getContextTypeLoader();
		SchemaType targetType = XmlBeans.typeForClass(targetClass);

		//anything can be cast to XmlObject
		if (targetType.equals(XmlObject.type))
			return true;
		SchemaType sourceType = source.schemaType();
		
		// There are four cases: document to document, document to content, content to document,
		// and content to content.
		if (sourceType.isDocumentType()) {//if source is a document
			if (targetType.isDocumentType()) {//if target is a document
				if (targetType.equals(sourceType)) {
					//source and target are the same document type
					return true;
				} else if (targetType.isValidSubstitution(sourceType.getDocumentElementName())) {
					//source is a more derived document than target
					return true;
				} else if (sourceType.isValidSubstitution(targetType.getDocumentElementName())) {
					//target is more derived type than source
					return allowUpCasting;
				}
			} else {//target is not a document
				//get the source content's type				
				SchemaType baseContentType = loader.findElement(sourceType.getDocumentElementName()).getType();
				// If the source document has no content yet, getDocumentContent adds an empty one,
				// so this check can modify source.
				XmlObject sourceContent = getDocumentContent(source, baseContentType, false);
				SchemaType sourceContentType = sourceContent.schemaType();
				//see if source can be cast as target
				if (targetType.isAssignableFrom(sourceContentType)) {
					return true;
				} else if (sourceContentType.isAssignableFrom(targetType))	{
					return allowUpCasting;
				}
			}
		} else { //if source is not a document
			if (targetType.isDocumentType())
				//get the target's "base" content type
				targetType = loader.findElement(targetType.getDocumentElementName()).getType();
			// Untyped content is accepted only when up-casting is allowed, since its actual
			// structure is not inspected here.
			if (sourceType.equals(XmlBeans.NO_TYPE)) {
				return allowUpCasting;
			} else if (targetType.isAssignableFrom(sourceType)) {
				return true;
			} else if (sourceType.isAssignableFrom(targetType)) {
				return allowUpCasting;
			}
		}
		
		// Reached for unrelated types and for documents not linked by substitution.
		return false;
	}

	/**
	 * @throws RuntimeException if invalid serialization type requested
	 */
	public final static <S extends XmlObject> S cast(Class<S> targetClass, XmlObject source) {
		SchemaTypeLoader loader = XmlBeans.getContextTypeLoader();
		SchemaType targetType = XmlBeans.typeForClass(targetClass);
		SchemaType sourceType = source.schemaType();

		//if the types are identical, no need to 
		//create/copy into a new object
		if (targetType.equals(sourceType))
			return targetClass.cast(source);
		//anything can be cast to XmlObject
		if (targetType.equals(XmlObject.type))
			return targetClass.cast(source);
		if (sourceType.isDocumentType()) { //if source is a document
			if (targetType.isDocumentType()) {
				//get the source content's type				
				SchemaType sourceContentType = loader.findElement(sourceType.getDocumentElementName()).getType();
				//get the target content's type				
				SchemaType targetContentType = loader.findElement(targetType.getDocumentElementName()).getType();
		        if (targetType.equals(sourceType)) {
					return targetClass.cast(source);
		        } else if (targetType.isValidSubstitution(sourceType.getDocumentElementName())) {
					//instanceof source-class
		            S request = targetClass.cast(loader.newInstance(targetType, null));
		            // A new target document is built and the source content is set into it. set
		            // copies, so the result does not share nodes with source.
		            getDocumentContent(request, targetContentType, true).set(getDocumentContent(source, sourceContentType, false));
		            return request;
		        } else if (sourceType.isValidSubstitution(targetType.getDocumentElementName())) {
		        	//instanceof target-class
		        	//first cast the source into instanceof target class
		            XmlObject sourceContent = getDocumentContent(source, sourceContentType, false);
		            // Relabels the content with the target's element name and type so it fits the
		            // more derived document.
		            sourceContent = sourceContent.substitute(targetType.getDocumentElementName(),
		                    targetContentType);
		            //now create an instance of the target document and
		            //set its content to be sourceContent <- now instanceof target
		            S request = targetClass.cast(XmlBeans.getContextTypeLoader().newInstance(targetType, null));
		            getDocumentContent(request, targetContentType, true).set(sourceContent);
		            return request;
		        }
			} else {//target is not a document
				//get the source content, source's base content type
				SchemaType baseContentType = loader.findElement(sourceType.getDocumentElementName()).getType();
				XmlObject sourceContent = getDocumentContent(source, baseContentType, false);
				SchemaType sourceContentType = sourceContent.schemaType();
				//see if source can be cast as target
				if (targetType.isAssignableFrom(sourceContentType) 
						&& !sourceType.equals(XmlBeans.NO_TYPE)) {
					return targetClass.cast(sourceContent);
				} else if (sourceContentType.isAssignableFrom(targetType)) {
		        	//instanceof target-class
					sourceContent = 
						sourceContent.changeType(targetType);
					return targetClass.cast(sourceContent);
				}
			}
		} else { //if source is not a document
			if (targetType.isDocumentType()) {
				//make request type out of the target document 
				//if content type is assignable from the type of this object
				SchemaType requestContentType = loader.findElement(targetType.getDocumentElementName()).getType();
				// Content goes through a recursive cast to the content class, so untyped sources
				// reach the parse branch below.
				if (requestContentType.isAssignableFrom(sourceType) || sourceType.equals(XmlBeans.NO_TYPE)) {
					S target = targetClass.cast(loader.newInstance(targetType, null));
					getDocumentContent(target, requestContentType, true).
						set(cast(requestContentType.getJavaClass(), source));
					return target;
				} else if (sourceType.isAssignableFrom(requestContentType)) {
					//the request type is more derived than the source type
                   	S target = targetClass.cast(loader.newInstance(targetType, null));
					getDocumentContent(target, requestContentType, true).
						set(source.changeType(requestContentType));
					return target;
				}
			} else {
				if (sourceType.equals(XmlBeans.NO_TYPE)) {
					try {
						// Untyped content is re-parsed as the target type. Parse errors are
						// wrapped in a RuntimeException.
						return targetClass.cast(loader.parse(source.newXMLStreamReader(), targetType, fragmentLoadOptions));
					} catch (XmlException e) {
						throw new RuntimeException(e);
					}
				} else if (targetType.isAssignableFrom(sourceType)) {
					return targetClass.cast(source);
				} else if (sourceType.isAssignableFrom(targetType)) {
					return targetClass.cast(source.changeType(targetType));
				}
			}
		}
		
		// Reached when neither type derives from the other.
		throw new RuntimeException("Requested document type " +
		"is not valid for serialization type.");
	}
	
	/**
	 * @param contentType the type we're looking for
	 * @param isNew determines whether or not we add a new content if 
	 * a non-empty one is not found
	 */
	private static XmlObject getDocumentContent(XmlObject document,
			SchemaType contentType, boolean isNew) {
		// Picks the first public method starting with "get" or "addNew" that returns exactly the
		// content class, e.g. getFoo() or addNewFoo() returning Foo. getMethods order is
		// unspecified, so with several matches any one may be used.
		String nameStart = isNew ? "addNew" : "get";
		 for (Method m : document.getClass().getMethods()) {
			    if (m.getName().startsWith(nameStart) && m.getReturnType().equals(contentType.getJavaClass())) {
			      //find method that starts with 'get' or 'addNew' and returns
			      //a type the same as the content type
		      	  try {
		      		  XmlObject xo = (XmlObject) m.invoke(document);
			      	 // A null from a getter falls back to addNew, which creates the content on the
			      	 // document.
			      	 if (xo != null || isNew) {
			      		 return xo;
			      	 } else
			      		 return getDocumentContent(document, contentType, true);
		      	} catch (IllegalArgumentException e) {
		      		// Reflection failures are printed and the search moves on. If no method
		      		// succeeds, the RuntimeException below is thrown.
		      		e.printStackTrace();
		      	} catch (IllegalAccessException e) {
		      		e.printStackTrace();
		      	} catch (InvocationTargetException e) {
		      		e.printStackTrace();
		      	}
			   }
			}
		 
		 throw new RuntimeException("Could not find document content getter.");
	}

}
