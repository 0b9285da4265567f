/*
 * Lists the states a microphone can be in, from ready to errors.
 */
package intranet.UIPages;

enum MicrophoneStatus
{
	Ready, Sending, Recording, PoweredOff, Cancelled, AccessDenied, UnknownError
}
