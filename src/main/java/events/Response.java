package events;

// An answer posted on the event bus.
public final class Response {
    public final Object body;

    /**
     * body may be any object, null included; readers must cast it.
     */
    public Response(Object body) {
        this.body = body;
    }
}
