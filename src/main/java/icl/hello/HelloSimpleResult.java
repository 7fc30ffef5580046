/*
 * Result with no fields of its own beyond the base source guid, status and message, serialized
 * under its own key at version 1.1.
 */
package icl.hello;

import icl.IclCommandResult;

public class HelloSimpleResult extends IclCommandResult {

    public static final String FILE_NAME = "simple-result.icl";
    
    private static final int MAJOR_VERSION = 1;
    private static final int MINOR_VERSION = 1;

    public HelloSimpleResult(){
    }

    /**
     * Passes a null message, while the base two-argument constructor passes an empty string.
     */
    public HelloSimpleResult(String sourceCommandGuid, int statusCode){
        super(sourceCommandGuid, statusCode, null);
    }

    public HelloSimpleResult(String sourceCommandGuid, int statusCode, String message){
        super(sourceCommandGuid, statusCode, message);
    }

    @Override
    public String getKey() {
        return FILE_NAME;
    }

    @Override
    public int getMajorVersion() {
        return MAJOR_VERSION;
    }

    @Override
    public int getMinorVersion() {
        return MINOR_VERSION;
    }
}
