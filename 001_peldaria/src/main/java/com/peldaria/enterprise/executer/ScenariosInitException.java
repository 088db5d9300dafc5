/*
 * Checked exception for failures while preparing scenarios, tagged with a category from the nested
 * ExceptionType enum, each constant carrying a short readable text. The category is stored as its
 * constant name and converted back on demand. getDetailedMessage joins the category text with the
 * exception's own message or, failing that, with its cause.
 */
package com.peldaria.enterprise.executer;

import java.io.Serializable;

public class ScenariosInitException extends Exception implements Serializable{

    /**
     * Holds the constant name produced by toString, such as "InvalidLocation". exceptionType()
     * relies on it matching a constant exactly, otherwise valueOf throws IllegalArgumentException.
     */
    public String exceptionType;
    public static enum ExceptionType implements Serializable  {
        IntegrationSetupIssue("Unable to create integrators for test"),
        InvalidLocation("Invalid location"),
        InvalidCredentials("Invalid credentials"),
        UnknownTicket("Unknown scenario"),
        InvalidLicense("Invalid license"),
        DPLInitialization("DPL broken"),
        InvalidNodes("Load generator broken"),
        InitError("General error"),
        MissingBrowser("Missing browser"),
        MissingBundle("Missing bundle"),
        MissingResource("Missing resource"),
        ScenarioXMLError("Broken scenario file"),
        AgentsInitError("Error creating users"),
        ErrorCreatingJVM("Error creating JVM"),
        EOPException("Error in engine"),
        InvokingShockMethodsOnNonShocktest("Invoking Shock Methods On Non Shock test"),
        InvokingNonShockMethodsOnShocktest("Invoking Non Shock Methods On Shock test"),
        InvocationTargetException("InvocationTargetException"),
        IterationSetupCreationBroken("Error creating iteration"),
        IterationSetupRunBroken("Setup Broken"),
        ScenarioXMLNotLoaded("Scenario not loadted"),
        GloalSetupTeardownBroken("Global setup broken"),
        IterationSetupTeardownBroken("Iteration Setup broken"),
        UserSetupTeardownBroken("User setup broken"),
        ScenarioNotReady("Scenario not ready"),
        InvalidStatus("Invalid status"),
        UnableToCreateScenario("Unable to create scenario"),
        UnableToCreateLogFile("Unable to create logs file"),
        UnableToCreateLogEngine("Unable to create database engine"),
        ErrorAccessingMonitors("Unable to access monitors");

        private final String message;

        ExceptionType(String m)
        {
            message = m;
        }

        public String getMessage()
        {
            return message;
        }
    };

    public String getDetailedMessage()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(exceptionType().getMessage());
        // Three outcomes: with neither message nor cause, the category text plus ".\n"; an own
        // message wins over the cause, so InvalidLicense with "expired" gives "Invalid license:
        // expired\n"; otherwise the cause's toString and its message are appended, with no
        // trailing newline.
        if ( getMessage() == null && getCause() == null )
        {
            sb.append(".\n");

        }
        else if ( getMessage() != null )
        {
            sb.append(": ").append(getMessage()).append("\n");
        }
        else
        {
            sb.append(": ").append(getCause()).append(": ").append(getCause().getMessage());
        }
        return sb.toString();
    }

    public ExceptionType exceptionType() {
        return ExceptionType.valueOf(exceptionType);
    }

    /**
     * Sets neither message nor cause, so getDetailedMessage yields only the category text followed
     * by ".\n".
     */
    public ScenariosInitException(ExceptionType type)
    {
        exceptionType = type.toString();
    }
    /**
     * Copies the cause's message as its own, so getDetailedMessage takes the message branch unless
     * that message is null. Passing a null e throws NullPointerException.
     */
    public ScenariosInitException(Exception e, ExceptionType type)
    {
        super(e.getMessage(), e);
        exceptionType = type.toString();
    }

    public ScenariosInitException(String message, ExceptionType type)
    {
        super(message);
        exceptionType = type.toString();
    }

    public ScenariosInitException(String message, Exception cause, ExceptionType type)
    {
        super(message,cause);
        exceptionType = type.toString();
    }
}
