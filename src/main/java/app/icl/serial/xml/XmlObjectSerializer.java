/*
 * Converts Serializer objects to and from XML by way of their PropertyGroup. Writing starts from
 * createGroup and walks the group recursively: strings become p elements, byte arrays b, subgroups
 * c, lists ol of o elements, and single objects oc wrapping one o. Reading parses the stream into
 * a DOM tree and walks it back the same way, collecting each object's properties into a fresh
 * group, then asks the ObjectCreatorRegistry for an instance by signature and name and loads it
 * with readFrom. The chosen PropertyValueEncoding applies to string values in both directions and
 * is not stored in the XML.
 */
package app.icl.serial.xml;

import android.util.Base64;
import android.util.Log;
import android.util.Xml;

import app.icl.creator.ObjectCreationException;
import app.icl.creator.ObjectCreatorRegistry;
import app.icl.creator.UnknownCommandException;
import app.icl.serial.BinaryProperty;
import app.icl.serial.CommandSerializer;
import app.icl.serial.SerializationException;
import app.icl.serial.SerializeException;
import app.settings.NamedProperty;
import app.settings.PropertyGroup;
import app.settings.PropertyList;
import app.settings.PropertyLoadException;
import app.settings.PropertyValueException;
import app.settings.Serializer;
import app.settings.SerializerProperty;
import app.settings.TypedProperty;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlSerializer;

public class XmlObjectSerializer implements CommandSerializer
{
	private static final String LOG_TAG = "ICL:ObjXmlSer";
	private static final String TAG_PRIMITIVE = "p"; // primitive property
	private static final String TAG_BINARY = "b"; // binary property
	private static final String TAG_NESTED = "c"; // nested property
	private static final String TAG_OBJECT = "o"; // object
	private static final String TAG_OBJECT_LIST = "ol";
	private static final String TAG_OBJECT_CONTAINER = "oc";
	private static final String ATTR_NAME = "n";
	private static final String ATTR_OBJECT_NAME = "on";
	private static final String ATTR_SIGNATURE = "s"; // signature
	private static final String ATTR_VERSION = "v"; // major version
	private static final String ATTR_MIN_VERSION = "vmin"; // minimum supported version
	/**
	 * Supplies instances on read; any signature or name it has no creator for fails the parse.
	 */
	private final ObjectCreatorRegistry creatorRegistry;
	/**
	 * Must match the encoding the writer used, since the XML carries no record of it.
	 */
	private final PropertyValueEncoding encoding;

	public XmlObjectSerializer(ObjectCreatorRegistry creatorRegistry, PropertyValueEncoding encoding)
	{
		this.creatorRegistry = creatorRegistry;
		this.encoding = encoding;
	}

	/**
	 * topLevel is true only for the root element, so only a top-level creation failure
	 * becomes UnknownCommandException.
	 */
	private Serializer parseObject(Element tag, boolean topLevel) throws SerializationException, PropertyValueException, PropertyLoadException,
		ObjectCreationException, UnknownCommandException
	{
		// Every object element must carry its name in the on attribute; the same name labels the
		// property group built below.
		String objectName = tag.getAttribute(ATTR_OBJECT_NAME);

		if (objectName == null)
			throw new SerializationException(String.format("Property value '%s' (propertyIclObjectName) attribute not found.", ATTR_OBJECT_NAME));

		PropertyGroup group = new PropertyGroup(objectName);
		// Properties are read before the object exists and are applied later through readFrom.
		parseProperties(tag, group); // Parse IclObject data

		// Create object
		String typeName;
		// serialize writes the root with the type name as its tag and no s attribute, while nested
		// o elements carry s; so a root tag IclData resolves to signature IclData.
		if (tag.hasAttribute(ATTR_SIGNATURE))
			typeName = tag.getAttribute(ATTR_SIGNATURE);
		else
			typeName = tag.getTagName();
		if (typeName == null)
			throw new SerializationException("IclObject data signature is NULL. IclObjectName: '" + objectName + "'.");

		// Both version attributes must exist and parse as int; the declared major version is only
		// used in the error message below.
		String majorVerStr = tag.getAttribute(ATTR_VERSION);
		if (majorVerStr == null)
			throw new SerializationException("IclObject data version is NULL. IclObjectName: '" + objectName + "'.");
		String minVersionStr = tag.getAttribute(ATTR_MIN_VERSION);
		if (minVersionStr == null)
			throw new SerializationException("IclObject data minimum supported version is NULL. IclObjectName: '" + objectName + "'.");

		int majorVer;
		try
		{
			majorVer = Integer.parseInt(majorVerStr);
		} catch (Exception e)
		{
			throw new SerializationException(String.format("Failed to parse IclObject data version. IclObjectName: '%s', value: '%s'.", objectName,
				majorVerStr));
		}

		int minVersion;
		try
		{
			minVersion = Integer.parseInt(minVersionStr);
		} catch (Exception e)
		{
			throw new SerializationException(String.format("Failed to parse IclObject minimum supported data version. IclObjectName: '%s', " +
				"value: '%s'.", objectName, minVersionStr));
		}

		Serializer obj;
		try
		{
			// Creation happens after all properties, nested objects included, are parsed, so a
			// failing nested object aborts before this point.
			obj = creatorRegistry.createObject(typeName, objectName);
		} catch (ObjectCreationException e)
		{
			// Only a root failure becomes UnknownCommandException, which deserialize passes on
			// unwrapped; nested failures stay ObjectCreationException and end up as
			// SerializationException.
			if (topLevel)
				throw new UnknownCommandException(e.getMessage(), typeName, objectName, e);
			else
				throw e;
		}

		// The local object's major version must be at least the sender's vmin: local 1 with vmin 1
		// passes, local 1 with vmin 2 is rejected.
		if (obj.getMajorVersion() < minVersion)
			throw new SerializationException(String.format("Received IclObject has unsupported version." +
				" Current version: %s, received version: %s, received supported: %s.", obj.getMajorVersion(), majorVer, minVersion));

		// The group is handed over only now, once the concrete type that must read it is known.
		obj.readFrom(group);

		return obj;
	}

	/**
	 * Fills group from the child elements of dataElement, one property per child; objects inside
	 * oc and ol children are built recursively through parseObject with topLevel false.
	 */
	private void parseProperties(Element dataElement, PropertyGroup group) throws PropertyValueException, ObjectCreationException,
		SerializationException, PropertyLoadException, UnknownCommandException
	{
		NodeList nodes = dataElement.getChildNodes();

		for (int i = 0; i < nodes.getLength(); i++)
		{
			Element tag = (Element) nodes.item(i);
			String tagName = tag.getTagName();
			String name = tag.getAttribute(ATTR_NAME);

			if (name == null)
				throw new SerializationException("Property value 'name' attribute not found.");

			switch (tagName)
			{
				case TAG_PRIMITIVE:

					String value = tag.getTextContent();

					// Only p text depends on the encoding; b content is Base64 in either mode.
					switch (encoding)
					{
						case NoEncoding:
							group.putString(name, value);
							break;

						case Base64:
							try
							{
								// Reverses the write path: Base64 text becomes bytes read as
								// UTF-8, e.g. text aGk= decodes to bytes 0x68 0x69, the string hi.
								byte[] raw = Base64.decode(value, Base64.DEFAULT);
								value = new String(raw, "UTF-8");

								group.putString(name, value);
							} catch (UnsupportedEncodingException e)
							{
								throw new SerializationException("UnsupportedEncodingException: " + e.getMessage(), e);
							}
							break;

						default:
							throw new SerializationException(String.format("Invalid PropertyValueEncoding ('%s').", encoding));
					}
					break;

				case TAG_BINARY:
					// NO_WRAP mirrors the writer, which emits each binary value as one unbroken
					// Base64 line.
					group.putBinary(name, Base64.decode(tag.getTextContent(), Base64.NO_WRAP));
					break;

				// A c element becomes a subgroup of the same name, filled recursively from its own
				// children.
				case TAG_NESTED:
				{
					PropertyGroup g = new PropertyGroup(name);
					parseProperties(tag, g);
					group.putGroup(g);
				}
				break;

				case TAG_OBJECT_LIST:
				{
					PropertyList list = new PropertyList(name);
					parseObjectList(tag, list);
					group.putList(list);
				}
				break;

				case TAG_OBJECT_CONTAINER:
				{
					// The container's first child is taken as its single object; any further
					// children are ignored.
					Element element = (Element) tag.getFirstChild();

					if (element == null)
						throw new SerializationException(String.format("IclObjectContainer object xml element is NULL. Property name: '%s'.", name));

					Serializer obj = parseObject(element, false);
					group.putSerializer(name, obj);
				}
				break;

				default:
					// Any other tag, including a bare o outside a list or container, fails the
					// whole parse.
					throw new SerializationException(String.format("Invalid PropertyValue type: '%s' ('%s').", tagName, name));
			}
		}
	}

	/**
	 * Builds each child of an ol element into an object and appends it to list in document order.
	 */
	private void parseObjectList(Element listElement, PropertyList list) throws PropertyValueException, ObjectCreationException,
		SerializationException, PropertyLoadException, UnknownCommandException
	{
		NodeList nodes = listElement.getChildNodes();

		for (int i = 0; i < nodes.getLength(); i++)
		{
			Element tag = (Element) nodes.item(i);
			String tagName = tag.getTagName();
			if (!tagName.equals(TAG_OBJECT))
				throw new SerializationException(String.format("Invalid object type '%s' in the object list. Only objects ('%s') are allowed in the object list.",
					tagName, TAG_OBJECT));

			Serializer obj = parseObject(tag, false);
			list.addSerializer(obj);
		}
	}

	/**
	 * Writes each property of group as one child element chosen by its runtime class, using the
	 * tags parseProperties reads back.
	 */
	private void writeProperties(XmlSerializer writer, PropertyGroup group) throws IOException, PropertyValueException, SerializeException
	{
		for (NamedProperty property : group.values())
		{
			if (property instanceof TypedProperty)
			{
				TypedProperty primitiveProperty = (TypedProperty) property;

				// Null strings, null byte arrays and empty object holders are skipped, so on
				// reading they are simply absent from the group.
				if (primitiveProperty.getString() == null)
					continue;

				writer.startTag("", TAG_PRIMITIVE);
				writer.attribute("", ATTR_NAME, primitiveProperty.getName());

				String value;

				switch (encoding)
				{
					case NoEncoding:
						value = primitiveProperty.getString();
						break;

					// The string is turned into UTF-8 bytes and Base64-encoded with DEFAULT flags;
					// parseProperties reverses both steps.
					case Base64:
						byte[] data = primitiveProperty.getString().getBytes("UTF-8");
						value = Base64.encodeToString(data, Base64.DEFAULT);
						break;

					default:
						throw new SerializeException(String.format("Invalid PropertyValueEncoding ('%s').", encoding));
				}

				writer.text(value);
				writer.endTag("", TAG_PRIMITIVE);
			} else if (property instanceof BinaryProperty)
			{
				BinaryProperty bp = (BinaryProperty) property;

				if (bp.getData() == null)
					continue;

				writer.startTag("", TAG_BINARY);
				writer.attribute("", ATTR_NAME, bp.getName());

				String value = Base64.encodeToString(bp.getData(), Base64.NO_WRAP);
				writer.text(value);

				writer.endTag("", TAG_BINARY);
			} else if (property instanceof PropertyGroup)
			{
				// Subgroups and lists are written even when empty, giving an element that holds
				// only its n attribute.
				PropertyGroup subGroup = (PropertyGroup) property;
				writer.startTag("", TAG_NESTED);
				writer.attribute("", ATTR_NAME, subGroup.getName());

				writeProperties(writer, subGroup);

				writer.endTag("", TAG_NESTED);
			} else if (property instanceof PropertyList)
			{
				PropertyList list = (PropertyList) property;
				writer.startTag("", TAG_OBJECT_LIST);
				writer.attribute("", ATTR_NAME, property.getName());

				writeObjectList(writer, list);

				writer.endTag("", TAG_OBJECT_LIST);
			} else if (property instanceof SerializerProperty)
			{
				SerializerProperty iclObjectProperty = (SerializerProperty) property;

				if (iclObjectProperty.getSerializer() == null)
					continue;

				writer.startTag("", TAG_OBJECT_CONTAINER);
				writer.attribute("", ATTR_NAME, property.getName());

				// The object goes inside the oc wrapper as an o element with its own signature, so
				// the reader can build it by type.
				writeObject(writer, iclObjectProperty);

				writer.endTag("", TAG_OBJECT_CONTAINER);
			} else
				throw new SerializeException("Invalid PropertyValue type: '" + property.getClass() + "' ('" + property.getName() + "').");
		}
	}

	/**
	 * Writes one o element carrying name, signature and both versions, then its properties; a
	 * holder with no object writes nothing.
	 */
	private void writeObject(XmlSerializer writer, SerializerProperty object) throws IOException, PropertyValueException, SerializeException
	{
		if (object.getSerializer() == null)
			return;

		writer.startTag("", TAG_OBJECT);
		writer.attribute("", ATTR_OBJECT_NAME, object.getSerializer().getKey());
		writer.attribute("", ATTR_SIGNATURE, object.getSerializer().getTypeName());
		writer.attribute("", ATTR_VERSION, Integer.toString(object.getSerializer().getMajorVersion()));
		// getMinorVersion goes into vmin, the lowest version the reading side's object must have
		// to accept it.
		writer.attribute("", ATTR_MIN_VERSION, Integer.toString(object.getSerializer().getMinorVersion()));

		PropertyGroup group = object.getSerializer().createGroup();

		writeProperties(writer, group);

		writer.endTag("", TAG_OBJECT);
	}

	private void writeObjectList(XmlSerializer writer, PropertyList list) throws IOException, PropertyValueException, SerializeException
	{
		SerializerProperty[] items = list.getItems();

		for (SerializerProperty item : items)
			writeObject(writer, item);
	}

	/**
	 * Validates the root object, builds the whole document in memory, then writes it as UTF-8
	 * bytes and flushes os without closing it, so the caller still owns the stream.
	 */
	@Override
	public void serialize(Serializer object, OutputStream os) throws SerializeException
	{
		try
		{
			if (object.getTypeName() == null)
				throw new SerializeException("IclObject signature is NULL.");
			if (object.getKey() == null)
				throw new SerializeException("IclObject name is NULL.");
			if (object.getKey().trim().equals(""))
				throw new SerializeException("IclObject name is empty string.");

			// Buffering into a StringWriter means nothing reaches os unless the whole document was
			// built.
			StringWriter writer = new StringWriter();
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(writer);
			// The root tag is the type name itself with no s attribute; parseObject falls back to
			// the tag name for exactly this case.
			serializer.startTag("", object.getTypeName());
			serializer.attribute("", ATTR_OBJECT_NAME, object.getKey());
			serializer.attribute("", ATTR_VERSION, Integer.toString(object.getMajorVersion()));
			serializer.attribute("", ATTR_MIN_VERSION, Integer.toString(object.getMinorVersion()));

			PropertyGroup group = object.createGroup();
			writeProperties(serializer, group);

			serializer.endTag("", object.getTypeName());
			serializer.endDocument();
			serializer.flush();

			os.write(writer.toString().getBytes("UTF-8"));
			os.flush();
		} catch (Exception e)
		{
			// Every failure, the SerializeExceptions thrown above included, is logged and
			// rewrapped, so callers see only SerializeException.
			Log.e(LOG_TAG, e.getMessage(), e);
			throw new SerializeException(e.getMessage(), e);
		}
	}

	/**
	 * Parses the whole stream into a DOM tree and builds the root object with topLevel true; an
	 * unknown root type surfaces as UnknownCommandException, every other failure as
	 * SerializationException.
	 */
	@Override
	public Serializer deserialize(InputStream is) throws SerializationException, UnknownCommandException
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			try
			{
				// Reject DOCTYPE declarations so no external entities get resolved
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e)
			{
				// The platform parser does not support this feature
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document d = builder.parse(new InputSource(new InputStreamReader(is)));
			Element element = d.getDocumentElement();
			if (element == null)
				throw new SerializationException("Invalid XML, document root is NULL.");

			return parseObject(element, true);
		} catch (UnknownCommandException e)
		{
			// This catch must come before the catch-all so the unknown-command case keeps its type
			// along with its signature and name.
			throw e;
		} catch (Exception e)
		{
			Log.e(LOG_TAG, e.getMessage(), e);
			throw new SerializationException(e.getMessage(), e);
		}
	}

	/**
	 * A PropertyValue encoding in the XML.
	 *
	 * @see XmlObjectSerializer
	 */
	public enum PropertyValueEncoding
	{
		/**
		 * Base64 turns each string's UTF-8 bytes into ASCII text before it goes into a p element.
		 */
		NoEncoding, // no encoding
		Base64
	}
}
