package com.garranex.plife.common.exception;

public class RDCException extends Exception {
    private static final long serialVersionUID = 2947726003516239822L;
    private Integer resultCode;
    
    /**
     * Creates an RDCException with null as its detail message. The cause is not
     * initialized, and may subsequently be initialized by a call to {@link #initCause}.
     */
    public RDCException() {
        super();
    }
    
    /**
     * Creates an RDCException with the specified detail message. The cause is initialized to null and may subsequently be
     * initialized by a call to {@link #initCause}.
     * 
     * @param message the detail message
     */
    public RDCException(String message) {
        super(message);
    }
    
    /**
     * Creates an RDCException with the specified detail message and resultCode. The cause is initialized to null and may subsequently be
     * initialized by a call to {@link #initCause}.
     * 
     * @param message the detail message
     * @param resultCode
     */
    public RDCException(String message, int resultCode) {
        super(message);
        this.resultCode = new Integer(resultCode);
    }
    
    /**
     * Creates an RDCException with the specified detail message and cause.
     * 
     * @param message the detail message
     * @param cause the cause. A null value is permitted.
     */
    public RDCException(String message, Throwable cause) {
        super(message, cause);
    }
    
    /**
     * Creates an RDCException with the specified detail message, resultCode and cause.
     * 
     * @param message the detail message
     * @param cause the cause. A null value is permitted.
     * @param resultCode
     */
    public RDCException(String message, int resultCode, Throwable cause) {
        super(message, cause);
        this.resultCode = new Integer(resultCode);
    }
    
    /**
     * Creates an RDCException with the specified cause.
     * 
     * @param cause the cause. A null value is permitted.
     */
    public RDCException(Throwable cause) {
        super(cause);
    }
    
    /**
     * Creates an RDCException with the specified cause and resultCode.
     * 
     * @param cause the cause. A null value is permitted.
     * @param resultCode
     */
    public RDCException(Throwable cause, int resultCode) {
        super(cause);
        this.resultCode = new Integer(resultCode);
    }


    /**
     * @return the resultCode
     */
    public Integer getResultCode() {
        return resultCode;
    }

}
