/*
 * Lists three speaker states: ready, powered off and playing.
 */
package intranet.UIPages;

enum SpeakerStatus {
    Ready,
    PoweredOff,
    Playing
}
