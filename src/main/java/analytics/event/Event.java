/*
 * A named event log that adds a UUID and a list of typed properties, stored under the JSON keys
 * "id" and "typedProperties", and reports its type as "event"; read, write, equals and hashCode
 * each chain to the base first and then handle these two fields.
 */
package analytics.event;

import java.util.List;
import java.util.UUID;

import com.microsoft.appcenter.ingestion.models.json.JSONUtils;

import com.microsoft.appcenter.ingestion.models.properties.TypedProperty;
import com.microsoft.appcenter.ingestion.models.properties.TypedPropertyUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class Event extends BaseEvent {
    private List<TypedProperty> typedProperties;
    private UUID eventId;

    @Override
    public void read(JSONObject json) throws JSONException {
        super.read(json);
        // A missing "id" throws JSONException, while text not in UUID form makes UUID.fromString
        // throw IllegalArgumentException.
        setEventId(UUID.fromString(json.getString("id")));
        setTypedProperties(TypedPropertyUtils.read(json));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        Event event = (Event) o;

        if (eventId != null ? !eventId.equals(event.eventId) : event.eventId != null)
            return false;
        // List equality compares elements pairwise in order, so the same properties in another
        // order make two events unequal.
        return typedProperties != null ? typedProperties.equals(event.typedProperties) : event.typedProperties == null;
    }

    @Override
    public String getType() {
        return "event";
    }

    @Override
    public void write(JSONStringer writer) throws JSONException {
        super.write(writer);
        // Read parses this back with UUID.fromString, so the value written here must come out as
        // the UUID's string form.
        writer.key("id").value(getEventId());
        JSONUtils.writeArray(writer, "typedProperties", getTypedProperties());
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (eventId != null ? eventId.hashCode() : 0);
        result = 31 * result + (typedProperties != null ? typedProperties.hashCode() : 0);
        return result;
    }

    public UUID getEventId() {
        return eventId;
    }

    public List<TypedProperty> getTypedProperties() {
        return typedProperties;
    }

    public void setEventId(UUID eventId) {
        this.eventId = eventId;
    }

    public void setTypedProperties(List<TypedProperty> typedProperties) {
        this.typedProperties = typedProperties;
    }
}
