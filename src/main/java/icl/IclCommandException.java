/*
 * Checked exception that execute may throw; each constructor passes its arguments straight to
 * Exception.
 */
package icl;

public class IclCommandException extends Exception {
    public IclCommandException(){
        super();
    }

    public IclCommandException(String message){
        super(message);
    }

    public IclCommandException(String message, Throwable e){
        super(message, e);
    }
}
