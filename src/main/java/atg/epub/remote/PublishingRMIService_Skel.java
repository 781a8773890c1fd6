/*
 * Server-side RMI skeleton for the one remote operation: it reads the two call arguments, runs
 * switchDataSources on the local PublishingRMIService, and writes the returned map back to the
 * caller. dispatch first checks either the method hash or the interface hash, then selects the
 * operation by number; getOperations hands out a copy of the operation table.
 */
package atg.epub.remote;

//----------------------------------------------------------------------------

/**
 * Skeleton class for generated RMI stubs.
 */
//----------------------------------------------------------------------------


public final class PublishingRMIService_Skel
    implements java.rmi.server.Skeleton
{

    //-----------------------------------
    private static final java.rmi.server.Operation[] operations =
    {
	new java.rmi.server.Operation("java.util.Map switchDataSources(java.lang.String, java.util.Collection)")
    };

     //-----------------------------------
     private static final long interfaceHash = 2453951978284961003L;

     //-----------------------------------
     public void dispatch(java.rmi.Remote obj, java.rmi.server.RemoteCall call, int opnum, long hash)
	throws java.lang.Exception
     {
	// A negative opnum means the caller names the method by hash, so only the one known hash is
	// accepted and mapped to operation 0; otherwise the interface hash must match.
	if (opnum < 0) {
	    if (hash != 5057468578251341942L)
		throw new java.rmi.UnmarshalException("invalid method hash");
	    opnum = 0;
	} else if (hash != interfaceHash)
	    throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");

	PublishingRMIService server = (PublishingRMIService)obj;
	switch (opnum) {

	    case 0: //switchDataSources
	    {
		java.lang.String $param_String_1;
		java.util.Collection $param_Collection_2;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $param_String_1 = (java.lang.String)in.readObject();
		    $param_Collection_2 = (java.util.Collection)in.readObject();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} catch (java.lang.ClassNotFoundException ignore) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments", ignore);
		} finally {
		    // The input stream is released in finally whether or not unmarshalling fails, before
		    // the server method runs.
		    call.releaseInputStream();
		}

		java.util.Map $result = server.switchDataSources($param_String_1, $param_Collection_2);

		try {
		    // Passing true marks a normal return, so the caller reads the map rather than an
		    // exception.
		    java.io.ObjectOutput out = call.getResultStream(true);
		    out.writeObject($result);
		} catch (java.io.IOException e) {
		    throw new java.rmi.MarshalException("error marshalling return", e);
		}
		break;
	    }

	    // Any opnum other than 0 is rejected.
	    default:
		throw new java.rmi.UnmarshalException("invalid method number");
	}
    }

    //-----------------------------------
    public java.rmi.server.Operation[] getOperations()
    {
	try {
	    // Cloning gives callers a copy, so they cannot alter the shared static table.
	    return (java.rmi.server.Operation[])operations.clone();
	} catch (java.lang.Throwable t) {
	    throw new java.lang.RuntimeException(t.getMessage());
	}
    }

}
