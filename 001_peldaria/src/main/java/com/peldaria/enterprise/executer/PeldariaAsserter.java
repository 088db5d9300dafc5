/*
 * Checks one actual string against an expected string using a named comparison. A failure is
 * signalled by throwing an Exception whose message names the element, and returning normally means
 * the check passed. Text cases use equals and contains, while the four ordering cases parse both
 * sides as doubles.
 */
package com.peldaria.enterprise.executer;

public class PeldariaAsserter {

    public static void doAssertion(String assertType, String actualContent, String expectedContent, String element) throws Exception {

        // The switch on a String is case-sensitive and throws NullPointerException if assertType
        // is null; any unmatched name falls to default.
        switch (assertType){
            case "equals" :
                // actualContent must be non-null in every case. A null expectedContent makes
                // equals simply false, but contains throws NullPointerException on it.
                if(!actualContent.equals(expectedContent) ){
                    throw new Exception("Content in "+element +" not equals to expected data ["+expectedContent+"]. Actual content ["+actualContent+"]");
                }
                break;
            case "notEquals" :
                if(actualContent.equals(expectedContent) ){
                    throw new Exception("Content in "+element +" not equals to expected data ["+expectedContent+"]");
                }
                break;
            case "contains" :
                if( ! actualContent.contains(expectedContent) ){
                    throw new Exception("Content in "+element +" doesn't contain expected data ["+expectedContent+"]. Actual content "+ actualContent);
                }
                break;
            case "doesNotContain" :
                if(actualContent.contains(expectedContent) ){
                    throw new Exception("Content in "+element +" contains data but it should not.");
                }
                break;
            // The numeric cases throw NumberFormatException if either side is not a number, such
            // as "12ms". With actual "5" and expected "5", lessThan fails because 5 >= 5, while
            // lessOrEqual passes.
            case "lessThan"    :
                if( Double.parseDouble(actualContent) >= Double.parseDouble(expectedContent))
                {
                    throw new Exception("Content in "+element +": "+actualContent+" is greater than (or equals to) expected ("+expectedContent+").");
                }
                break;
            case "lessOrEqual"    :
                if(  Double.parseDouble(actualContent) > Double.parseDouble(expectedContent))
                {
                    throw new Exception("Content in "+element +": "+actualContent+" is greater than expected ("+expectedContent+").");
                }
                break;
            case "moreThan"    :
                if(  Double.parseDouble(actualContent) <= Double.parseDouble(expectedContent))
                {
                    throw new Exception("Content in "+element +": "+actualContent+" is less than (or equals to) expected ("+expectedContent+").");
                }
                break;
            case "moreOrEqual" :
                if(Double.parseDouble(actualContent) < Double.parseDouble(expectedContent))
                {
                    throw new Exception("Content in "+element +": "+actualContent+" lesser than expected ("+expectedContent+").");
                }
                break;
            default :
                throw new Exception("Unknown assertion type") ;
        }

    }

    /**
     * Lists the same eight names as the switch cases, but doAssertion takes a plain String and
     * never consults this enum, so the two lists are only kept in step by hand.
     */
    public enum validTypes  {
        equals,notEquals, contains,doesNotContain, lessThan  , lessOrEqual, moreThan , moreOrEqual
    }

}
