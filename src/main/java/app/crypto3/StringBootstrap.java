// Stand-in decoder: its callers look its bootstrap method up by a hidden (blank) name, so no body of it is ever reached.
package app.crypto3;

public final class StringBootstrap {
}
