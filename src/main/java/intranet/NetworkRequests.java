/*
 * Negative int request codes; UserProfile passes GET_NAME and GET_DEFAULT_TILES to MakeRequest.
 */
package intranet;

class NetworkRequests
{ 
	public static final int GET_NAME = -1; 
	public static final int GET_PICTURE = -2;
	public static final int GET_MESSAGE = -3;
	public static final int GET_COLOR = -4;
	public static final int GET_DEFAULT_TILES = -5;
	public static final int GET_PROFILE = -6;
}
