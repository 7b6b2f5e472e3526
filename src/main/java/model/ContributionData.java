/*
 * Collects the fields of one contribution form in an insertion-ordered map and hands out a copy of
 * that map as the document to store. Each setter writes one key, so a key is present only once its
 * setter has been called, and calling a setter again replaces the value in place. The four getters
 * read back keys written by the matching setters and return null for keys never set. Nothing
 * checks which fields belong to which form, so any mix of setters may be used on one instance.
 */
package model;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A contribution form (place, recipe, word, person/movie/animal/plant...). The fields are kept in a
 * map under their Firestore keys; toMap is the document written to Firestore.
 */
public class ContributionData {
    /**
     * LinkedHashMap keeps keys in first-insertion order; overwriting an existing key keeps its
     * original position, for example setName then setCity then setName again still lists name
     * first.
     */
    private final Map<String, Object> fields = new LinkedHashMap<>();

    /**
     * The cast holds for keys written by the shown setters, which only store strings under name,
     * description, table_name and media_path; an unset key yields null.
     */
    public String getName() { return (String) fields.get("name"); }
    public String getDescription() { return (String) fields.get("description"); }
    public String getTableName() { return (String) fields.get("table_name"); }
    public String getMediaPath() { return (String) fields.get("media_path"); }

    /**
     * Returns a new HashMap each call, so later setter calls do not change a map already handed
     * out, but key order is not kept in the copy. The copy is shallow: the ingredients list inside
     * is the same object the caller passed in.
     */
    public Map<String, Object> toMap() { return new HashMap<>(fields); }

    /**
     * Stores the caller's list itself, so adding to that list afterwards also changes this map and
     * every copy toMap returned.
     */
    public void setIngredients(List<String> v) { fields.put("ingredients", v); }
    /**
     * The int is boxed to Integer, so servings and status are stored as numbers, unlike the other
     * fields, which are all strings.
     */
    public void setServings(int v) { fields.put("servings", v); }
    /**
     * status shares the boxed Integer form with servings; reading it from the map toMap returns
     * needs an Integer cast, not a String one.
     */
    public void setStatus(int v) { fields.put("status", v); }
    public void setAchievement(String v) { fields.put("achievement", v); }
    public void setActive(String v) { fields.put("active", v); }
    /**
     * Passing null still stores the key with a null value, so toMap then contains address mapped
     * to null, whereas never calling the setter leaves the key out; the same holds for every
     * setter.
     */
    public void setAddress(String v) { fields.put("address", v); }
    public void setAdultWeight(String v) { fields.put("adult_weight", v); }
    public void setAlsoKnownAs(String v) { fields.put("also_known_as", v); }
    /**
     * Key names are the snake_case form of the setter names, e.g. setAppId writes app_id and
     * setIntervalBetweenLitters writes interval_between_litters.
     */
    public void setAppId(String v) { fields.put("app_id", v); }
    public void setAppName(String v) { fields.put("app_name", v); }
    public void setAsin(String v) { fields.put("asin", v); }
    public void setAudioName(String v) { fields.put("audio_name", v); }
    public void setAudioPath(String v) { fields.put("audio_path", v); }
    public void setAwards(String v) { fields.put("awards", v); }
    public void setBaby(String v) { fields.put("baby", v); }
    public void setBasalMetabolicRate(String v) { fields.put("basal_metabolic_rate", v); }
    public void setBasedOn(String v) { fields.put("based_on", v); }
    public void setBornOn(String v) { fields.put("born_on", v); }
    public void setBoxOffice(String v) { fields.put("box_office", v); }
    public void setBudget(String v) { fields.put("budget", v); }
    public void setCapacity(String v) { fields.put("capacity", v); }
    public void setCategory(String v) { fields.put("category", v); }
    public void setCinematographer(String v) { fields.put("cinematographer", v); }
    public void setCity(String v) { fields.put("city", v); }
    public void setClade(String v) { fields.put("clade", v); }
    public void setClassName(String v) { fields.put("class_name", v); }
    public void setContributorName(String v) { fields.put("contributor_name", v); }
    public void setCookingTime(String v) { fields.put("cooking_time", v); }
    public void setCountries(String v) { fields.put("countries", v); }
    public void setCountry(String v) { fields.put("country", v); }
    /**
     * The date is kept as text in whatever format the caller supplies.
     */
    public void setDate(String v) { fields.put("date", v); }
    public void setDebut(String v) { fields.put("debut", v); }
    /**
     * Overwrites any earlier description in place; the map holds one value per key.
     */
    public void setDescription(String v) { fields.put("description", v); }
    public void setDirectedBy(String v) { fields.put("directed_by", v); }
    public void setDistributor(String v) { fields.put("distributor", v); }
    public void setEditor(String v) { fields.put("editor", v); }
    public void setEmailAddress(String v) { fields.put("email_address", v); }
    public void setEndangered(String v) { fields.put("endangered", v); }
    public void setEntryTime(String v) { fields.put("entry_time", v); }
    public void setFacebookAccount(String v) { fields.put("facebook_account", v); }
    public void setFamily(String v) { fields.put("family", v); }
    public void setFemale(String v) { fields.put("female", v); }
    public void setFemaleMaturity(String v) { fields.put("female_maturity", v); }
    public void setFoundIn(String v) { fields.put("found_in", v); }
    public void setFounder(String v) { fields.put("founder", v); }
    public void setFoundingYear(String v) { fields.put("founding_year", v); }
    public void setGender(String v) { fields.put("gender", v); }
    public void setGenus(String v) { fields.put("genus", v); }
    public void setGestation(String v) { fields.put("gestation", v); }
    public void setGroup(String v) { fields.put("group", v); }
    public void setGroupName(String v) { fields.put("group_name", v); }
    public void setHabitats(String v) { fields.put("habitats", v); }
    public void setHeadquarter(String v) { fields.put("headquarter", v); }
    public void setHowToGo(String v) { fields.put("how_to_go", v); }
    public void setImageName(String v) { fields.put("image_name", v); }
    public void setIndustry(String v) { fields.put("industry", v); }
    public void setIntervalBetweenLitters(String v) { fields.put("interval_between_litters", v); }
    public void setKingdom(String v) { fields.put("kingdom", v); }
    /**
     * Takes the position as one string; its format is whatever the caller builds, and nothing here
     * splits or checks it.
     */
    public void setLatLng(String v) { fields.put("lat_lng", v); }
    public void setLitterSize(String v) { fields.put("litter_size", v); }
    public void setLittersPerYear(String v) { fields.put("litters_per_year", v); }
    public void setLowerClassification(String v) { fields.put("lower_classification", v); }
    public void setMale(String v) { fields.put("male", v); }
    public void setMaleMaturity(String v) { fields.put("male_maturity", v); }
    public void setMaximumLongevity(String v) { fields.put("maximum_longevity", v); }
    /**
     * media_path is what getMediaPath reads back; audio_path and image_name are separate keys with
     * no getter.
     */
    public void setMediaPath(String v) { fields.put("media_path", v); }
    public void setMortalityRateDoublingTime(String v) { fields.put("mortality_rate_doubling_time", v); }
    public void setMovieLanguage(String v) { fields.put("movie_language", v); }
    public void setMoviePlot(String v) { fields.put("movie_plot", v); }
    public void setMovieType(String v) { fields.put("movie_type", v); }
    public void setMusicPlay(String v) { fields.put("music_play", v); }
    /**
     * name is the key getName reads; the other getters likewise pair with setDescription,
     * setTableName and setMediaPath.
     */
    public void setName(String v) { fields.put("name", v); }
    public void setNarrator(String v) { fields.put("narrator", v); }
    public void setNote(String v) { fields.put("note", v); }
    public void setOrder(String v) { fields.put("order", v); }
    public void setOtherNames(String v) { fields.put("other_names", v); }
    public void setPhoneNumber(String v) { fields.put("phone_number", v); }
    public void setPhonetic(String v) { fields.put("phonetic", v); }
    public void setPreparationSteps(String v) { fields.put("preparation_steps", v); }
    public void setProducer(String v) { fields.put("producer", v); }
    public void setProductionCompany(String v) { fields.put("production_company", v); }
    public void setRating(String v) { fields.put("rating", v); }
    public void setRealName(String v) { fields.put("real_name", v); }
    public void setReleasedIn(String v) { fields.put("released_in", v); }
    public void setReleasedOn(String v) { fields.put("released_on", v); }
    public void setRiskCategory(String v) { fields.put("risk_category", v); }
    public void setRunningTime(String v) { fields.put("running_time", v); }
    public void setScientificName(String v) { fields.put("scientific_name", v); }
    public void setScreenPlay(String v) { fields.put("screen_play", v); }
    public void setSource(String v) { fields.put("source", v); }
    public void setSpecies(String v) { fields.put("species", v); }
    public void setSpouse(String v) { fields.put("spouse", v); }
    public void setStarring(String v) { fields.put("starring", v); }
    public void setSubFamily(String v) { fields.put("sub_family", v); }
    public void setSubTribe(String v) { fields.put("sub_tribe", v); }
    public void setTableName(String v) { fields.put("table_name", v); }
    public void setTemperature(String v) { fields.put("temperature", v); }
    public void setTribe(String v) { fields.put("tribe", v); }
    public void setTwitterAccount(String v) { fields.put("twitter_account", v); }
    public void setType(String v) { fields.put("type", v); }
    public void setWeaning(String v) { fields.put("weaning", v); }
    public void setWebsite(String v) { fields.put("website", v); }
    public void setWeightAtBirth(String v) { fields.put("weight_at_birth", v); }
    public void setWhenToGo(String v) { fields.put("when_to_go", v); }
    public void setWhyToGo(String v) { fields.put("why_to_go", v); }
    public void setWonderFlag(String v) { fields.put("wonder_flag", v); }
    public void setWriter(String v) { fields.put("writer", v); }
    public void setZoo(String v) { fields.put("zoo", v); }
}
