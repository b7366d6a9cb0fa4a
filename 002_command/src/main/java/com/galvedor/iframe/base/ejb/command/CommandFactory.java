/*
 * Lazily created singleton that reads command configuration XML with Commons Digester into one
 * ApplicationConfig. It turns command names into cached BaseCommand instances and answers
 * per-command questions: service method name, transaction level, the parameter and result
 * contracts used for validation, and EJB reference to JNDI mapping. getCommand loads the default
 * configuration files on first use when nothing has been loaded; getTransaction, getService and
 * getCommandConfig do not, and throw until some configuration exists. Every file added merges into
 * the same ApplicationConfig.
 */
package com.galvedor.iframe.base.ejb.command;

import com.galvedor.iframe.base.ejb.command.config.CommandConfig;
import com.galvedor.iframe.base.ejb.command.config.ConfigRuleSet;
import com.galvedor.iframe.base.ejb.command.config.EjbRefConfig;
import com.galvedor.iframe.commons.config.ApplicationConfig;
import com.galvedor.iframe.commons.finder.EJBHomeFactory;
import com.galvedor.iframe.commons.finder.ServiceLocatorException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.ejb.EJBHome;

import org.apache.commons.digester.Digester;
import org.xml.sax.InputSource;

public class CommandFactory implements Serializable {

    protected static CommandFactory factory;
    /**
     * Maps an operation name to its command instance; one instance is created per operation and
     * then shared by every later caller.
     */
    protected Hashtable commands = new Hashtable();
    /**
     * Optional loader set through setClassLoader; when set, it takes precedence over the other
     * loaders in getClassLoader.
     */
    protected ClassLoader classLoader;
    /**
     * Stays null until the first addCommandConfig, which sets it before parsing, so a file that
     * fails to parse still leaves isInitialized true.
     */
    protected ApplicationConfig appConfig;
    /**
     * Pairs of public identifier and classpath resource path, read two at a time, so the length
     * must stay even.
     */
    protected String[] commandRegistrations = {
        "-//NCS iFrame//DTD BaseCommand Configuration 1.0//EN",
        "/command-config_1_0.dtd"};
    /**
     * One digester reused for every load; see initAppCommandConfigDigester.
     */
    protected Digester configDigester;

    protected CommandFactory() {}

    /**
     * Synchronized so that concurrent first calls share one instance.
     */
    public static synchronized CommandFactory getInstance() {
        if (factory == null) {
            factory = new CommandFactory();
        }
        return factory;
    }

    public boolean isInitialized() {
        return appConfig != null;
    }

    /**
     * Adds File XML Config to CommandFactory, currently 
     * initialized with default Application Config.
     *
     * @param filePath Full path of file
     */
    public void addCommandConfig(String filePath)
        throws CommandException {
        InputStream is = null;

        // load empty app config
        if (appConfig == null) {
            appConfig = new ApplicationConfig("");
        }

        try {
            is = new FileInputStream(filePath);

            configDigester = initAppCommandConfigDigester();

            // The ApplicationConfig sits at the bottom of the digester stack, so the rule set
            // attaches parsed entries to it and repeated calls accumulate into it.
            configDigester.push(appConfig);
            configDigester.parse(is);
        }
        catch (Throwable t) {
            // Catches every Throwable, Errors included, prints it and wraps it.
            t.printStackTrace();

            throw new CommandException(t);
        }
        finally {
            try {
                // Closing happens even after a parse failure; a failure to close is only printed.
                if (is != null) is.close();
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }

    /**
     * Adds XmlSource to CommandFactory, currently 
     * initialized with default Application Config.
     */
    public void addCommandConfig(InputSource xmlSource)
        throws CommandException {
        // load empty app config
        if (appConfig == null) {
            // Unlike the file variant, nothing is closed here; the stream behind the InputSource
            // stays with the caller.
            appConfig = new ApplicationConfig("");
        }
        
        try {
            configDigester = initAppCommandConfigDigester();

            configDigester.push(appConfig);
            configDigester.parse(xmlSource);
        }
        catch (Throwable t) {
            t.printStackTrace();

            throw new CommandException(t);
        }
    }

    /**
     * The first call builds and configures the digester; later calls clear its state and return
     * the same object.
     */
    protected Digester initAppCommandConfigDigester() {
        if (configDigester != null) {
            // reused for every file: a refused file leaves it mid-path, where no rule would match again
            configDigester.clear();
            return configDigester;
        }

        configDigester = new Digester();
        configDigester.setNamespaceAware(true);
        configDigester.setValidating(false);
        configDigester.setUseContextClassLoader(true);

        configDigester.addRuleSet(new ConfigRuleSet());

        // Registers each identifier against its classpath copy so the parser can resolve it
        // locally; a pair whose resource is missing is skipped.
        for (int i = 0; i < commandRegistrations.length; i += 2) {
            URL url = this.getClass().getResource(commandRegistrations[i + 1]);

            if (url != null) {
                configDigester.register(commandRegistrations[i], url.toString());
            }
        }

        return configDigester;
    }

    public void setClassLoader(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    /**
     * Lookup order: the explicitly set loader, then the thread context loader, then the loader of
     * this class.
     */
    public ClassLoader getClassLoader() {
        if (this.classLoader != null) return this.classLoader;
        
        ClassLoader cl = Thread.currentThread().getContextClassLoader();

        if (cl != null) return cl;

        return getClass().getClassLoader();
    }

    public BaseCommand getCommand(String operation) throws CommandException {
        // A null name is rejected, with the message reading Command "null" undefined.
        if (operation == null) {
            throw new CommandException(
                new IllegalArgumentException(
                    "Command \"" + operation + "\" undefined"));
        }

        // When nothing is loaded yet, the default configuration is loaded while holding the
        // factory lock.
        if (!isInitialized()) {
            // still not initialized, load default config
            synchronized(this) {
                try {
                    String configXmlKey = "config";
                    Properties configs = new Properties();
                    // If this resource is missing, getResourceAsStream returns null,
                    // Properties.load throws NullPointerException, and that is wrapped as a
                    // CommandException.
                    configs.load(getClass().getResourceAsStream("/config/command-config.properties"));
                    
                    for (Iterator i = configs.keySet().iterator(); i.hasNext(); ) {
                        String k = (String) i.next();
                        // Only a key equal to "config" or starting with "config/", for example
                        // "config/orders", counts; its value is a file path for addCommandConfig,
                        // and Properties gives no defined order, so files load in no set order.
                        if (!(k.equals(configXmlKey) || k.startsWith(configXmlKey + "/"))) {
                            // skip non-config XML file entries
                            continue;
                        }
                        // load all config XML files 
                        addCommandConfig((String) configs.get(k));
                    }
                    
                }
                catch(Exception e) { throw new CommandException(e);  }
            }
        }
        
        // A cache hit returns the shared instance without consulting the configuration.
        BaseCommand command = (BaseCommand) commands.get(operation);

        if (command == null) {
            // retrieve the command from the configuration
            CommandConfig cfg = (appConfig == null) ? null : (CommandConfig) appConfig.findConfig(operation, CommandConfig.class);

            if (cfg == null) {
                throw new CommandException(
                    new IllegalArgumentException(
                        "Command \"" + operation + "\" undefined"));
            }

            // Retrieve a Command Class name
            String className = cfg.getType();

            // An entry with a missing or empty type attribute cannot be instantiated.
            if ((className == null) || (className.equals(""))) {
                throw new CommandException(
                    new IllegalArgumentException(
                        "Command \"" + operation + "\" type undefined"));
            }

            try {
                // newInstance needs a public no-argument constructor, and a class that is not a
                // BaseCommand fails at the cast; all of these are printed and wrapped.
                Class cmdClass = getClassLoader().loadClass(className);
                // create a new command
                command = (BaseCommand) cmdClass.newInstance();
                // store command class in hashtable for faster retrieval
                commands.put(operation, command);
            }
            catch (Exception e) {
                e.printStackTrace();

                throw new CommandException(e);
            }
        }
        return command;
    }

    /**
     * Returns the raw transaction string of the entry, which may be null; CommandExecutor falls
     * back to the global property in that case.
     */
    public String getTransaction(String operation) throws CommandException {
        if ((operation == null) || (appConfig == null)) {
            throw new CommandException(
                new IllegalArgumentException(
                    "ApplicationConfig or Command \"" + operation + "\" undefined"));
        }

        // retrieve the command from the configuration
        CommandConfig cfg = (CommandConfig) appConfig.findConfig(operation, CommandConfig.class);

        if (cfg == null) {
            // could not retrieve configuration
            throw new CommandException(
                new IllegalArgumentException(
                    "Command \"" + operation + "\" undefined"));
        }

        // Retrieve a Transaction
        return cfg.getTransaction();
    }
    
    /**
     * The returned name is the method that BaseCommand.execute looks up by reflection on the
     * command class.
     */
    public String getService(String operation) throws CommandException {
        if ((operation == null) || (appConfig == null)) {
            throw new CommandException(
                new IllegalArgumentException(
                    "ApplicationConfig or Command \"" + operation + "\" undefined"));
        }

        // retrieve the command from the configuration
        CommandConfig cfg = (CommandConfig) appConfig.findConfig(operation, CommandConfig.class);

        if (cfg == null) {
            // could not retrieve configuration
            throw new CommandException(
                new IllegalArgumentException(
                    "Command \"" + operation + "\" undefined"));
        }

        // Retrieve a Service
        return cfg.getService();
    }
    
    /**
     * Reads the single EjbRefConfig entry stored under its class name and strips a leading
     * "java:comp/env/", so "java:comp/env/ejb/Orders" is looked up as "ejb/Orders"; without a
     * mapping the original name is returned unchanged.
     */
    public String getEjbJndiName(String ejbRefName) {
        
        EjbRefConfig ejbRefConfig = (appConfig == null) ? null : (EjbRefConfig) appConfig.findConfig(
                EjbRefConfig.class.getName(), 
                EjbRefConfig.class);
        
        if (ejbRefConfig == null)
            return ejbRefName;

        // we need to remove the "java:comp/env/" portion of the id
        String modifiedEjbRefName = ejbRefName;
        if (ejbRefName.startsWith("java:comp/env/"))
            modifiedEjbRefName = ejbRefName.substring("java:comp/env/".length());
        
        String jndiName = ejbRefConfig.getProperty(modifiedEjbRefName);
        
        return (jndiName == null) ? ejbRefName : jndiName;
    }
    
    public EJBHome getEJBHome(String key) throws ServiceLocatorException {
        
        String ejbJndiName = getEjbJndiName(key);
        
        // Reached with null only when the key is null and no EjbRefConfig is loaded; then no
        // lookup is made.
        if (ejbJndiName == null) return null;
        
        return EJBHomeFactory.getInstance().lookupHome(ejbJndiName);
    }
    
    public ApplicationConfig getApplicationConfig() {
        return appConfig;
    }
    
    /**
     * Validates the parameters by checking:
     * <li>parameters required by the service with those provided by the caller
     * <li>parameters' type match
     * <p>
     * The service parameters requirement is specified in the Command config XML file
     *
     * @param operation name of the Command
     * @param params parameters list to be checked
     * @throws CommandException if errors found
     */
    public void validateServiceParameters(String operation, Map params) throws CommandException {
        // getCommandConfig throws for an unknown command; the map goes from parameter name to
        // expected Class, and a null map means no contract, so validation passes.
        Map map = getCommandConfig(operation).getServiceParameters();
        StringBuffer buf = new StringBuffer(); 
        
        if (map != null) {
            Object key = null;
            // Problems are collected across all keys so that one exception lists every missing or
            // mistyped parameter.
            boolean hasError = false;
            
            buf.append("Missing parameter/s for Command \"");
            buf.append(operation);
            buf.append("\":\n");

            for (Iterator iter = map.keySet().iterator(); iter.hasNext();) {
                key = iter.next();
                // With null params every required key counts as missing.
                if (params == null || !params.containsKey(key)) {
                    hasError = true;
                    buf.append(key);
                    buf.append(" (");
                    buf.append(map.get(key));
                    buf.append(")\n");
                }
                else {
                    // check param type
                    Class ifaceClass = (Class)map.get(key);
                    // A null value or a null expected class skips the type check; subclasses pass,
                    // so an expected java.util.Map accepts a HashMap but rejects a String.
                    if (ifaceClass != null && params.get(key) != null && !ifaceClass.isAssignableFrom(params.get(key).getClass())) {
                        hasError = true;
                        buf.append(key);
                        buf.append(" (");
                        buf.append(ifaceClass);
                        buf.append(") invalid type provided - ");
                        buf.append(params.get(key).getClass());
                        buf.append("\n");
                    }
                }
            }
            if (hasError){
				// The whole collected report becomes the message of the wrapped
				// NoSuchMethodException.
				throw new CommandException(new NoSuchMethodException(buf.toString()));
            }
        }
    }
    
    /**
     * Validates the results by checking:
     * <li>results required by the service with those returned
     * <li>results' type match
     * <p>
     * The service results requirement is specified in the Command config XML file
     *
     * @param operation name of the Command
     * @param results results list to be checked
     * @throws CommandException if errors found
     */
    public void validateServiceResults(String operation, Map results) throws CommandException {
        // Applies the same rules as validateServiceParameters to the map a service returned.
        Map map = getCommandConfig(operation).getServiceResults();
        StringBuffer buf = new StringBuffer(); 
        
        if (map != null) {
            Object key = null;
            boolean hasError = false;
            buf.append("Missing result/s for Command \"");
            buf.append(operation);
            buf.append("\":\n");

            for (Iterator iter = map.keySet().iterator(); iter.hasNext();) {
                key = iter.next();
                // A null results map reports every expected key as missing.
                if (results == null || !results.containsKey(key)) {
                    hasError = true;
                    buf.append(key);
                    buf.append(" (");
                    buf.append(map.get(key));
                    buf.append(")\n");
                }
                else {
                    // check result type
                    Class ifaceClass = (Class)map.get(key);
                    // As for parameters, null values are accepted and subclasses match through
                    // isAssignableFrom.
                    if (ifaceClass != null && results.get(key) != null && !ifaceClass.isAssignableFrom(results.get(key).getClass())) {
                        hasError = true;
                        buf.append(key);
                        buf.append(" (");
                        buf.append(ifaceClass);
                        buf.append(") invalid type provided - ");
                        buf.append(results.get(key).getClass());
                        buf.append("\n");
                    }
                }
            }
            if (hasError) {
				throw new CommandException(new NoSuchMethodException(buf.toString()));
            }
        }
    }

    /**
     * Retrieves the Command Configuration
     *
     * @param operation name of the Command 
     */
    public CommandConfig getCommandConfig(String operation) throws CommandException {
        // Shared by both validation methods; like getTransaction and getService, it needs loaded
        // configuration and does not trigger loading.
        if ((operation == null) || (appConfig == null)) {
            throw new CommandException(
                new IllegalArgumentException(
                    "ApplicationConfig or Command \"" + operation + "\" undefined"));
        }

        // retrieve the command from the configuration
        CommandConfig cfg = (CommandConfig) appConfig.findConfig(operation, CommandConfig.class);

        // Names that are not configured fail here instead of returning null.
        if (cfg == null) {
            // could not retrieve configuration
            throw new CommandException(
                new IllegalArgumentException(
                    "Command \"" + operation + "\" undefined"));
        }

        return cfg;
    }
}
