/*
 * Base for the data objects built from and written to the server's XML, and home to a global
 * registry that maps each subclass and element name to a ResourceClass describing its attributes.
 * The static block fills that registry when the class first loads. Shallow copy and XML generation
 * then look up the description by runtime class and walk its attribute map, handling each
 * attribute as a primitive value, a list of resources or one nested resource. Both registry maps
 * are plain HashMaps, and only registerSubclass writes to them.
 */
package cn.telvebex.gamecommunity.resource;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.attribute.Attribute;
import cn.telvebex.gamecommunity.attribute.NestedAttribute;
import cn.telvebex.gamecommunity.attribute.PrimitiveAttribute;
import cn.telvebex.gamecommunity.exception.ServerException;
import cn.telvebex.gamecommunity.response.AchievementLeaderboardResponse;
import cn.telvebex.gamecommunity.response.AchievementListResponse;
import cn.telvebex.gamecommunity.response.AchievementPlayerResponse;
import cn.telvebex.gamecommunity.response.AchievementResponse;
import cn.telvebex.gamecommunity.response.AdvertisementResponse;
import cn.telvebex.gamecommunity.response.ApplyListResponse;
import cn.telvebex.gamecommunity.response.CategoryResponse;
import cn.telvebex.gamecommunity.response.ChallengeEndResponse;
import cn.telvebex.gamecommunity.response.ChallengeHistoryResponse;
import cn.telvebex.gamecommunity.response.ChallengeListResponse;
import cn.telvebex.gamecommunity.response.ChallengeResponse;
import cn.telvebex.gamecommunity.response.ChallengeScoreUploadResponse;
import cn.telvebex.gamecommunity.response.ChallengeSituationResponse;
import cn.telvebex.gamecommunity.response.ChallengeUserResponse;
import cn.telvebex.gamecommunity.response.ClientMenuListResponse;
import cn.telvebex.gamecommunity.response.ContentNestedResponse;
import cn.telvebex.gamecommunity.response.GameLevelResponse;
import cn.telvebex.gamecommunity.response.GameOfFriendSharedResponse;
import cn.telvebex.gamecommunity.response.GameOfMyResponse;
import cn.telvebex.gamecommunity.response.GameResponse;
import cn.telvebex.gamecommunity.response.GameScoreLeaderbaordsResponse;
import cn.telvebex.gamecommunity.response.GameStoreResponse;
import cn.telvebex.gamecommunity.response.GameTopicalListResponse;
import cn.telvebex.gamecommunity.response.GameTopicalResponse;
import cn.telvebex.gamecommunity.response.GameUserResponse;
import cn.telvebex.gamecommunity.response.LeaderboardCategoryResponse;
import cn.telvebex.gamecommunity.response.LeaderboardResponse;
import cn.telvebex.gamecommunity.response.ListResponse;
import cn.telvebex.gamecommunity.response.LoginResponse;
import cn.telvebex.gamecommunity.response.MasterCategoryResponse;
import cn.telvebex.gamecommunity.response.MasterListResponse;
import cn.telvebex.gamecommunity.response.MedalPlayerResponse;
import cn.telvebex.gamecommunity.response.MessageListResponse;
import cn.telvebex.gamecommunity.response.ModuleListResponse;
import cn.telvebex.gamecommunity.response.ModuleResponse;
import cn.telvebex.gamecommunity.response.MovementListResponse;
import cn.telvebex.gamecommunity.response.ReplyTopicalListResponse;
import cn.telvebex.gamecommunity.response.ReplyTopicalResponse;
import cn.telvebex.gamecommunity.response.Response;
import cn.telvebex.gamecommunity.response.SynInstallListResponse;
import cn.telvebex.gamecommunity.response.UserCfgResponse;
import cn.telvebex.gamecommunity.response.UserInstallListResponse;
import cn.telvebex.gamecommunity.response.UserListResponse;
import cn.telvebex.gamecommunity.response.UserResponse;
import cn.telvebex.gamecommunity.response.UserTokenResponse;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public abstract class Resource {

    /**
     * Not part of any attribute map, so generate never writes it and shallow copies never transfer
     * it.
     */
    private long id;

    /**
     * Keyed by exact Java class; used by generate, the shallow copies, and ResourceClass when it
     * mixes in parent attributes.
     */
    private static HashMap<Class<? extends Resource>, ResourceClass> sSubclassMap = new HashMap<Class<? extends Resource>, ResourceClass>();

    /**
     * Holds only descriptions that have a non-null name, so the entry for Resource itself is
     * absent here.
     */
    private static HashMap<String, ResourceClass> sNameMap = new HashMap<String, ResourceClass>();

    // 该静态块负责注册Resource的所有子类
    static {
        // The reason it must come first: each ResourceClass constructor looks up its superclass's
        // description through getKlass, and a direct subclass of Resource would get null without
        // this entry. In general, every class must be registered after its superclass.
        registerSubclass(Resource.getResourceClass());// 这句必需在最前面
        registerSubclass(ServerException.getResourceClass());
        registerSubclass(Achievement.getResourceClass());
        registerSubclass(User.getResourceClass());
        registerSubclass(CurrentUser.getResourceClass());
        registerSubclass(Response.getResourceClass());
        registerSubclass(ListResponse.getResourceClass());
        registerSubclass(LoginResponse.getResourceClass());
        registerSubclass(Module.getResourceClass());
        registerSubclass(ModuleResponse.getResourceClass());
        registerSubclass(ModuleListResponse.getResourceClass());
        registerSubclass(UserListResponse.getResourceClass());
        registerSubclass(MessageListResponse.getResourceClass());
        registerSubclass(Message.getResourceClass());
        registerSubclass(LeaderboardResponse.getResourceClass());
        registerSubclass(ApplyListResponse.getResourceClass());
        registerSubclass(Movement.getResourceClass());
        registerSubclass(MovementListResponse.getResourceClass());
        registerSubclass(UserResponse.getResourceClass());
        registerSubclass(MedalPlayerResponse.getResourceClass());
        registerSubclass(AchievementListResponse.getResourceClass());
        registerSubclass(AchievementResponse.getResourceClass());
        registerSubclass(AchievementLeaderboardResponse.getResourceClass());
        registerSubclass(AchievementPlayerResponse.getResourceClass());
        registerSubclass(Challenge.getResourceClass());
        registerSubclass(ChallengeResponse.getResourceClass());
        registerSubclass(ChallengeListResponse.getResourceClass());
        registerSubclass(ChallengeUserResponse.getResourceClass());
        registerSubclass(ChallengeHistoryResponse.getResourceClass());
        registerSubclass(ChallengeSituationResponse.getResourceClass());
        registerSubclass(ChallengeScoreUploadResponse.getResourceClass());
        registerSubclass(ChallengeEndResponse.getResourceClass());
        registerSubclass(UserGame.getResourceClass());
        // Game is registered under two element names. Both names go into sNameMap, while in
        // sSubclassMap a later put for the same class replaces the earlier one.
        registerSubclass(Game.getResourceClass("gameInfo"));
        registerSubclass(Game.getResourceClass("gameNesting"));
        registerSubclass(GameResponse.getResourceClass());
        registerSubclass(ContentNestedResponse.getResourceClass());
        registerSubclass(GameUser.getResourceClass());
        registerSubclass(GameLevel.getResourceClass());
        registerSubclass(GameLevelResponse.getResourceClass());
        registerSubclass(GameOfMyResponse.getResourceClass());
        registerSubclass(GameOfFriendSharedResponse.getResourceClass());
        registerSubclass(GameScoreLeaderbaordsResponse.getResourceClass());
        registerSubclass(GameTopicalListResponse.getResourceClass());
        registerSubclass(GameTopicalResponse.getResourceClass());
        registerSubclass(GameUserResponse.getResourceClass());
        registerSubclass(GameStoreResponse.getResourceClass());
        registerSubclass(Topical.getResourceClass());
        registerSubclass(ReplyTopical.getResourceClass());
        registerSubclass(ReplyTopicalListResponse.getResourceClass());
        registerSubclass(ReplyTopicalResponse.getResourceClass());
        registerSubclass(LeaderboardCategory.getResourceClass());
        registerSubclass(LeaderboardCategoryResponse.getResourceClass());
        registerSubclass(Score.getResourceClass());
        registerSubclass(MasterCategory.getResourceClass());
        registerSubclass(MasterCategoryResponse.getResourceClass());
        registerSubclass(MasterListResponse.getResourceClass());
        registerSubclass(Config.getResourceClass());
        registerSubclass(UserCfgResponse.getResourceClass());
        registerSubclass(Advertisement.getResourceClass());
        registerSubclass(AdvertisementResponse.getResourceClass());
        registerSubclass(Category.getResourceClass());
        registerSubclass(CategoryResponse.getResourceClass());
        registerSubclass(UserToken.getResourceClass());
        registerSubclass(UserTokenResponse.getResourceClass());
        registerSubclass(UserInstallListResponse.getResourceClass());
        registerSubclass(InstallCategory.getResourceClass());
        registerSubclass(SynInstall.getResourceClass());
        registerSubclass(PromptDialog.getResourceClass());
        registerSubclass(Param.getResourceClass());
        registerSubclass(SynInstallListResponse.getResourceClass());
        registerSubclass(ClientMenu.getResourceClass());
        registerSubclass(ClientMenuListResponse.getResourceClass());
    }

    /**
     * This is an exact lookup with no walk up the class hierarchy, so an unregistered subclass
     * returns null even if its parent is registered.
     */
    public static ResourceClass getKlass(Class<?> objectClass) {
        return sSubclassMap.get(objectClass);
    }

    /**
     * Returns null for a name that was never registered or was registered with a null name.
     */
    public static ResourceClass getKlass(String resourceName) {
        return sNameMap.get(resourceName);
    }

    /**
     * The root description has no name and no attributes, and its factory returns null because
     * Resource is abstract. It gives every direct subclass an empty base to mix in.
     */
    public static ResourceClass getResourceClass() {
        return new ResourceClass(Resource.class, null) {

            @Override
            public Resource factory() {
                return null;
            }
        };
    }

    /**
     * Registering again with the same class or name replaces the earlier entry.
     */
    public static void registerSubclass(ResourceClass resourceClass) {
        sSubclassMap.put(resourceClass.mObjectClass, resourceClass);
        if (resourceClass.getResourceName() != null) {
            sNameMap.put(resourceClass.getResourceName(), resourceClass);
        }
    }

    /**
     * Requires exactly the same runtime class; a subclass or superclass instance is rejected, even
     * one that shares attributes.
     */
    public final void shallowCopy(Resource other) {
        if (other.getClass() != this.getClass()) {
            throw new UnsupportedOperationException("You can only shallowCopy the same type of resource");
        }
        unguardedShallowCopy(other);
    }

    /**
     * Accepts a source whose class is this object's own class or one of its ancestors. It climbs
     * this object's superclass chain until it meets the source's class or reaches Resource. For
     * example, with B extending A, copying an A into a B matches after one step, while copying a
     * sibling C into B reaches Resource and throws.
     */
    public final void shallowCopyAncestorType(Resource other) {
        Class<?> myType = this.getClass();
        Class<?> ancestorType = other.getClass();
        if (ancestorType != Resource.class) {
            while (myType != ancestorType && myType != Resource.class) {
                myType = myType.getSuperclass();
            }
            if (myType == Resource.class) {
                throw new UnsupportedOperationException(ancestorType.getName() + " is not a superclass of " + this.getClass().getName());
            }
        }
        unguardedShallowCopy(other);
    }

    /**
     * Uses the source's attribute map, so when copying from an ancestor only that ancestor's
     * attributes are written, and this object's extra fields stay as they were. Primitives copy
     * through their own copy method. Lists and nested resources share references, as the comments
     * below note. Attributes of any other kind are skipped.
     */
    private final void unguardedShallowCopy(Resource other) {
        HashMap<String, Attribute> attributes = getKlass(other.getClass()).getAttributes();
        for (Map.Entry<String, Attribute> first : attributes.entrySet()) {
            Attribute attribute = first.getValue();
            if (attribute instanceof PrimitiveAttribute) {
                ((PrimitiveAttribute) attribute).copy(this, other);
            } else if (attribute instanceof ArrayAttribute) {
                // 这里不打算递归拷贝
                ((ArrayAttribute) attribute).set(this, ((ArrayAttribute) attribute).get(other));
            } else if (attribute instanceof NestedAttribute) {
                // 这里不打算递归拷贝
                ((NestedAttribute) attribute).set(this, ((NestedAttribute) attribute).get(other));
            }
        }
    }

    /**
     * Builds a fresh serializer for each call and returns the finished XML text. It returns null
     * when creating the serializer fails or writing throws IOException.
     */
    public final String generate() {
        StringWriter writer = new StringWriter();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlSerializer xmlSerializer = factory.newSerializer();
            xmlSerializer.setOutput(writer);
            generate(xmlSerializer);
            return writer.toString();
        } catch (IOException e) {
            return null;
        } catch (XmlPullParserException e) {
            return null;
        }
    }

    /**
     * Each nested resource calls this again; only the outermost call starts and ends the
     * document.
     */
    public final void generate(XmlSerializer serializer) throws IOException {
        ResourceClass resourceClass = getKlass(this.getClass());
        // A nested resource is generated inside its parent's open attribute tag, so its depth is
        // above zero and it neither starts nor ends the document.
        boolean isRoot = serializer.getDepth() == 0;
        if (isRoot)
            serializer.startDocument("utf-8", true);
        // Each attribute becomes a child element of this one, e.g. replyTopical gives a
        // replyTopical element with content, name and other child elements. Their order follows
        // HashMap iteration, so it is not fixed.
        serializer.startTag("", resourceClass.getResourceName());
        HashMap<String, Attribute> attributes = resourceClass.getAttributes();
        for (Map.Entry<String, Attribute> entry : attributes.entrySet()) {
            // The wrapping tag is written for every attribute, so a null list or null nested value
            // still produces an empty tag.
            serializer.startTag("", entry.getKey());
            Attribute attribute = entry.getValue();
            if (attribute instanceof PrimitiveAttribute) {
                PrimitiveAttribute primitiveAttribute = (PrimitiveAttribute) attribute;
                primitiveAttribute.generate(this, serializer);
            } else if (attribute instanceof ArrayAttribute) {
                ArrayAttribute arrayAttribute = (ArrayAttribute) attribute;
                List<? extends Resource> resources = arrayAttribute.get(this);
                if (resources != null) {
                    // The list wrapper is named after the element type's registered name plus "s",
                    // so a list of replyTopical items is wrapped in replyTopicals.
                    ResourceClass itemResourceClass = Resource.getKlass(arrayAttribute.elementType());
                    serializer.startTag("", itemResourceClass.getResourceName() + "s");
                    for (Resource resource : resources) {
                        // Each item looks up its own runtime class, so the items' tag names come
                        // from their own registration.
                        resource.generate(serializer);
                    }
                    serializer.endTag("", itemResourceClass.getResourceName() + "s");
                }
            } else if (attribute instanceof NestedAttribute) {
                // Resource不区分嵌套不嵌套都这么来
                NestedAttribute nestedAttribute = (NestedAttribute) attribute;
                // A null nested resource leaves the attribute tag empty.
                Resource nestedResource = nestedAttribute.get(this);
                if (nestedResource != null)
                    nestedResource.generate(serializer);
            }
            serializer.endTag("", entry.getKey());
        }
        // Closes the element opened before the attribute loop; endDocument follows only for the
        // outermost call.
        serializer.endTag("", resourceClass.getResourceName());
        if (isRoot)
            serializer.endDocument();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

}
