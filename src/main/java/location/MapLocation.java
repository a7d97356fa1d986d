package location;

/** A location fix with the place the geocoder named for it (empty names when it named none). */
public class MapLocation {
    public double latitude;
    public double longitude;
    public String city = "";
    public String district = "";
    public String street = "";

    @Override
    public String toString() {
        return latitude + "," + longitude + " " + city + " " + district + " " + street;
    }
}
