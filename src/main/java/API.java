/*
 * Starts the program by running one certificate request through Samplereq.
 */
import XMLrequest.Samplereq;

public class API {
	public static void main(String args[]) throws Exception {		
		Samplereq obj = new Samplereq();		
		obj.Samplereq();			
				
	}

}
