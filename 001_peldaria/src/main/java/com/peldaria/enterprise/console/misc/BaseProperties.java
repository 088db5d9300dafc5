/*
 * Loads the Peldaria.properties option tree once per process into a shared singleton and answers
 * lookups from it. The static initializer resolves the file path and then builds the instance,
 * whose constructor calls updateAux. updateAux unmarshals the text from TMData.longDecrypt with
 * JAXB and converts it recursively into TMOptionSet objects. getOptionSet reads from that
 * in-memory tree, while getValue and getContent go back to the file on every call.
 */
package com.peldaria.enterprise.console.misc;

import com.peldaria.enterprise.console.data.TMData;
import com.peldaria.enterprise.console.misc.xml.OptionT;
import com.peldaria.enterprise.console.misc.xml.OptionsetT;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.namespace.QName;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathVariableResolver;

import org.xml.sax.InputSource;

/**
 * @description For Managing properties
 *
 */
public class BaseProperties {

    /**
     * Canonical path of the properties file, fixed once by the static initializer.
     */
    public static final String file;
    public static final String currentDir = System.getProperty("user.dir");
    /**
     * Last text read from the file by updateAux or getContent; it stays null until one of them
     * succeeds.
     */
    public static String sFile;

    public TMOptionSet options = new TMOptionSet();

    public static BaseProperties properties;

    static {
        // The working directory is searched first, then up to three parent levels. If none exists,
        // the last candidate is kept anyway and later reads report the missing file.
        String fileName = "Peldaria.properties";
        if (!new File(fileName).exists()) {
            fileName = "../Peldaria.properties";
        }
        if (!new File(fileName).exists()) {
            fileName = "../../Peldaria.properties";
        }
       if (!new File(fileName).exists()) {
            fileName = "../../../Peldaria.properties";
        }
        String newFile;
        try {
            newFile = new File(fileName).getCanonicalPath();
        } catch (Exception e) {
            newFile = new File(fileName).getAbsolutePath();
        }
        file = newFile;

        // Created only after file is assigned, because the constructor reads file through
        // updateAux.
        properties = new BaseProperties();
    }

    /**
     * @description Fetches node value for a corresponding key
     */
    public static String getValue(final String tmskey, final String tmsvalue) throws JAXBException, Exception {

        try {
            JAXBElement<OptionsetT> jbxroot = null;
            JAXBContext jContext = JAXBContext.newInstance("com.peldaria.enterprise.console.misc.xml");
            jContext.createUnmarshaller();
            String sFILE = TMData.longDecrypt(file);
            try {
                // The XML declaration and the default namespace are removed so that the unprefixed
                // XPath below matches elements without a namespace context.
                sFILE = sFILE.replace("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>", "");
                sFILE = sFILE.replace(" xmlns=\"www.pushtotest.com/tm5\"", "");
            } catch (Exception e) {
            }
            String sxml = sFILE;
            XPath xPath = XPathFactory.newInstance().newXPath();
            // key and name are bound as XPath variables rather than concatenated into the expression
            xPath.setXPathVariableResolver(new XPathVariableResolver() {
                public Object resolveVariable(QName variableName) {
                    if ("key".equals(variableName.getLocalPart())) {
                        return tmskey.toString();
                    }
                    if ("name".equals(variableName.getLocalPart())) {
                        return tmsvalue.toString();
                    }
                    return null;
                }
            });
            // Selects the value attribute of the named option anywhere under the options element
            // whose for attribute equals the key; key "repo" and name "url" select the url option
            // in that set. A missing match evaluates to "".
            XPathExpression expression = xPath.compile("/testmaker/options[@for=$key]/descendant::option[@name=$name]/@value");
            InputSource source = new InputSource(new StringReader(sxml));
            String value = (String) expression.evaluate(source, XPathConstants.STRING);
            return value;

        } catch (XPathExpressionException ex) {
            return "";
        }
    }

    /**
     * @description Converts an XML option set into a TMOptionSet, recursing into nested sets
     */
    private TMOptionSet process(OptionsetT setXml) {
        TMOptionSet set = new TMOptionSet();

        for (OptionsetT optsetXml : setXml.getOptions()) {
            // Nested sets are stored under their for attribute, so a later sibling with the same
            // for value replaces an earlier one.
            set.optionSets.put(optsetXml.getFor(), process(optsetXml));
        }

        for (OptionT opt : setXml.getOption()) {
            set.putValue(opt.getName(), opt.getValue());
        }

        return set;
    }

    /**
     * @description Fetches the optionset, registering an empty one if it is missing
     */
    public static TMOptionSet getOptionSet(String optionsSet) {

        TMOptionSet ret = new TMOptionSet();
        if (properties == null) {
            System.out.println("properties ");
        }
        if (properties.options == null) {
            System.out.println("options ");
        }
        if (properties.options.optionSets == null) {
            System.out.println("optionSets ");
        }
        // A missing set is registered in the shared tree, so later callers receive the same
        // instance and see values added to it.
        if (properties.options.optionSets.containsKey(optionsSet)) {
            ret = properties.options.optionSets.get(optionsSet);
        } else {
            properties.options.optionSets.put(optionsSet, ret);
        }
        return ret;
    }

    /**
     * @description Initialization
     */
    private BaseProperties() {
        // Loading happens here, so the instance's options are ready as soon as the static
        // initializer finishes.
        updateAux();

    }

    /**
     * @description Update the properties
     */
    public synchronized void updateAux() {

        File configFile = new File(file);
        if (configFile.exists()) {
            try {
                JAXBElement<OptionsetT> jbxroot = null;
                JAXBContext jContext = JAXBContext.newInstance("com.peldaria.enterprise.console.misc.xml");
                Unmarshaller unmarshaller = jContext.createUnmarshaller();
                sFile = TMData.longDecrypt(file);
                jbxroot = (JAXBElement<OptionsetT>) unmarshaller.unmarshal(new ByteArrayInputStream(sFile.getBytes()));
                // options is replaced only after a full successful parse; on any exception the
                // previous tree stays in place.
                options = process(jbxroot.getValue());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            System.err.println("File doesn't exits " + file);
        }
    }

    /**
     * @description Gets the contents of the file
     */
    public static String getContent() {
        File configFile = new File(file);
        if (configFile.exists()) {
            try {
                String sFILE = TMData.longDecrypt(file);
                sFile = sFILE;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            System.err.println("File doesn't exits " + file);
        }
        // When the file is missing or reading fails, this returns the previous sFile value, which
        // may be null.
        return sFile;
    }

    public static void main(String[] args) throws FileNotFoundException, IOException, Exception {
        
        		String fileName = "E:\\git_peldaria\\PeldariaInterfaces\\Peldaria.properties";
        		// Each attempt prefixes one more "../" to the current name, so the third try has
        		// three.
        		if (!new File(fileName).exists()) {
        			fileName = "../"+fileName;
        		}
        		if (!new File(fileName).exists()) {
        			fileName = "../"+fileName;
        		}
                if (!new File(fileName).exists()) {
        			fileName = "../"+fileName;
        		}
        		System.out.println("filename:"+fileName);
                String newFile;
                try {
                    newFile = new File(fileName).getCanonicalPath();
                } catch (Exception e) {
                    newFile = new File(fileName).getAbsolutePath();
                }
                
        
        BufferedReader reader = new BufferedReader(new FileReader(
                        newFile));
                String line = null;
                StringBuilder stringBuilder = new StringBuilder();
                String ls = System.getProperty("line.separator");
                try {
                        while((line = reader.readLine()) != null) {
                                stringBuilder.append(line);
                                stringBuilder.append(ls);
                        }
                } finally {
                        reader.close();
                }
                System.out.println(stringBuilder.toString());
                // Reads the same file through TMData.longDecrypt after printing its raw lines; the
                // result is not used.
                TMData.longDecrypt(fileName);
                int debugger =0;
    }
}
