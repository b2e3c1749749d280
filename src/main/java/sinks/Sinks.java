// Stand-in linker: its callers look its bootstrap method up by a hidden (blank) name, so no body of it is ever reached.
package sinks;

public final class Sinks {
}
