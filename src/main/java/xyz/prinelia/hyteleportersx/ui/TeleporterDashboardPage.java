/*
 * Lists teleporters and manages a single one through a page whose only state is `selected`: null
 * shows the list, a record shows the manage view. Each client event goes to handleDataEvent, which
 * fetches the selected record again from the service by world and coordinates, runs one action and
 * then rebuilds and sends the whole page with build. Each action checks access through mayManage,
 * maySetSubowners, mayChangeDestination or bypass, and reports through deny or ok. Flag maps each
 * checkbox id to its record getter, setter and permission node, and DashboardEventData decodes the
 * Action, Target and @Value keys that the event bindings send.
 */
package xyz.prinelia.hyteleportersx.ui;

import com.hypixel.hytale.builtin.adventure.teleporter.component.Teleporter;
import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.packets.interface_.CustomPageLifetime;
import com.hypixel.hytale.protocol.packets.interface_.CustomUIEventBindingType;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.NameMatching;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.entity.entities.player.pages.InteractiveCustomUIPage;
import com.hypixel.hytale.server.core.modules.block.BlockModule;
import com.hypixel.hytale.server.core.ui.builder.EventData;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.chunk.section.BlockSection;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import xyz.prinelia.hyteleportersx.HyTeleportersXPlugin;
import xyz.prinelia.hyteleportersx.TeleporterService;
import xyz.prinelia.hyteleportersx.config.HyTeleporterConfig;
import xyz.prinelia.hyteleportersx.data.SubownerRule;
import xyz.prinelia.hyteleportersx.data.TeleporterRecord;
import xyz.prinelia.hyteleportersx.util.HytaleBlockAccess;
import xyz.prinelia.hyteleportersx.util.Messages;
import xyz.prinelia.hyteleportersx.util.TeleporterSearch;
import xyz.prinelia.hyteleportersx.util.WarpNamePolicy;

/**
 * Teleporter dashboard. With no teleporter chosen it lists every teleporter the player can see
 * (all of them in bypass mode); with one chosen it manages that teleporter. Every change is checked
 * first: a refused change tells the player why in red and changes nothing, an accepted one is
 * saved at once and the page is rebuilt.
 */
public final class TeleporterDashboardPage
        extends InteractiveCustomUIPage<TeleporterDashboardPage.DashboardEventData> {

    /**
     * build appends LAYOUT once per rebuild, ROW once per listed teleporter into #TeleporterList,
     * and SUBOWNER_ROW once per subowner into #SubownerList.
     */
    private static final String LAYOUT = "Pages/HyTeleportersX_Dashboard.ui";
    private static final String ROW = "Pages/HyTeleportersX_DashboardRow.ui";
    private static final String SUBOWNER_ROW = "Pages/HyTeleportersX_SubownerRow.ui";
    /** Block state shown while a destination is set, when the page was given none. */
    private static final String DEFAULT_ACTIVE_STATE = "Active";
    /** Subowner rules in SubownerRule's order: rename, destination, settings, break. */
    private static final String[] RULES = {"Rename", "Destination", "Settings", "Break"};

    /**
     * Taken once from the PlayerRef and used by every visibility, rule and bypass check on this
     * page.
     */
    private final UUID playerUuid;
    private final TeleporterService service;
    private final String activeState;
    /** The managed teleporter; null shows the list. */
    @Nullable
    private TeleporterRecord selected;

    public TeleporterDashboardPage(@Nonnull PlayerRef playerRef,
                                   @Nullable TeleporterRecord record,
                                   @Nullable String activeState) {
        // openedFromBlock is false here, so a record is kept only when mayManage passes.
        this(playerRef, record, activeState, false);
    }

    /**
     * A record opened from its block is shown for managing to anyone the block let in, since a
     * public destination change needs no ownership; otherwise a record is shown only to players
     * who may manage it, and the list is shown instead.
     */
    public TeleporterDashboardPage(@Nonnull PlayerRef playerRef,
                                   @Nullable TeleporterRecord record,
                                   @Nullable String activeState,
                                   boolean openedFromBlock) {
        super(playerRef, CustomPageLifetime.CanDismiss, DashboardEventData.CODEC);
        this.playerUuid = playerRef.getUuid();
        this.service = TeleporterService.getInstance();
        // A null or blank state such as "  " becomes "Active".
        this.activeState = activeState == null || activeState.isBlank() ? DEFAULT_ACTIVE_STATE : activeState;
        // service must already be assigned on the line above, because mayManage calls bypass,
        // which reads it.
        this.selected = record != null && (openedFromBlock || mayManage(record)) ? record : null;
    }

    @Override
    public void handleDataEvent(@Nonnull Ref<EntityStore> ref,
                                @Nonnull Store<EntityStore> store,
                                @Nonnull DashboardEventData data) {
        super.handleDataEvent(ref, store, data);
        // The record is looked up again, so a teleporter removed meanwhile falls back to the list.
        TeleporterRecord record = selected == null ? null
                : service.getTeleporter(selected.worldName(), selected.blockX(), selected.blockY(), selected.blockZ());
        // Edits below go to the record just returned, not the one captured on an earlier event.
        selected = record;
        // A missing Action becomes "", which reaches the default branch and changes nothing, but
        // the page is still rebuilt.
        String action = data.action == null ? "" : data.action;
        // parseBoolean gives true only for "true" in any letter case, and false for null or other
        // text; text actions use data.value directly and ignore this.
        boolean value = Boolean.parseBoolean(data.value);
        switch (action) {
            case "Close" -> {
                // Returns before the rebuild, so no update is sent to a page that is closing.
                close();
                return;
            }
            case "Settings" -> {
                Player player = store.getComponent(ref, Player.getComponentType());
                if (player != null) {
                    player.getPageManager().openCustomPage(ref, store, new PlayerSettingsPage(playerRef));
                }
                // Returns without rebuilding this page.
                return;
            }
            case "Manage" -> manage(data.target);
            // Only clears the selection; the rebuild below then shows the list.
            case "Back" -> selected = null;
            default -> {
                // The remaining actions act on the managed teleporter and do nothing without one.
                if (record != null) {
                    switch (action) {
                        case "Rename" -> rename(record, data.value);
                        case "SetDestination" -> setDestination(record, data.value);
                        case "ClearDestination" -> clearDestination(record);
                        case "Flag" -> setFlag(record, Flag.byId(data.target), value);
                        case "AddSubowner" -> addSubowner(record, data.value);
                        case "Rule" -> setRule(record, data.target, value);
                        case "RemoveSubowner" -> removeSubowner(record, data.target);
                        default -> { }
                    }
                }
            }
        }
        // Every event that reaches this point is rebuilt from stored state, refused ones included,
        // so a checkbox the player toggled goes back to the record's value when the change was
        // refused.
        UICommandBuilder cmd = new UICommandBuilder();
        UIEventBuilder evt = new UIEventBuilder();
        build(ref, cmd, evt, store);
        sendUpdate(cmd, evt, true);
    }

    @Override
    public void build(@Nonnull Ref<EntityStore> ref,
                      @Nonnull UICommandBuilder cmd,
                      @Nonnull UIEventBuilder evt,
                      @Nonnull Store<EntityStore> store) {
        // The layout is appended first, and every selector set below lives inside it.
        cmd.append(LAYOUT);
        cmd.set("#Title.Text", tr("dashboard.title"));
        // Exactly one of the two views is visible at a time.
        cmd.set("#ListView.Visible", selected == null);
        cmd.set("#ManageView.Visible", selected != null);
        button(cmd, evt, "#CloseButton", "dashboard.button.close", EventData.of("Action", "Close"));
        if (selected == null) {
            buildList(cmd, evt);
        } else {
            buildManage(cmd, evt, selected);
        }
    }

    /**
     * One row per visible teleporter in the service's order. The world shows when the record
     * shows it; the coordinates also need its owner not to have hidden them in the settings.
     */
    private void buildList(UICommandBuilder cmd, UIEventBuilder evt) {
        button(cmd, evt, "#SettingsButton", "dashboard.button.settings", EventData.of("Action", "Settings"));
        HyTeleporterConfig config = HyTeleportersXPlugin.getConfigOrDefault();
        // Read once per build, so every row is filtered under the same bypass state.
        boolean bypass = bypass();
        // Translated once and passed to each row's display name.
        String restricted = tr("dashboard.restricted");
        int row = 0;
        for (TeleporterRecord r : service.getAllTeleporters()) {
            if (!bypass && !r.canPlayerSee(playerUuid)) {
                continue;
            }
            // row counts only the shown rows, so the indices match the appended rows; when the
            // first teleporter is hidden, the second one shown goes to #TeleporterList[0].
            String sel = "#TeleporterList[" + row++ + "] ";
            cmd.append("#TeleporterList", ROW);
            cmd.set(sel + "#RowName.Text", r.displayNameWithRestriction(restricted));
            // The owner's coordinate privacy applies only to owned records, and only when the
            // config allows it.
            boolean coordsHidden = r.hasOwner() && config.allowPlayerCoordinatePrivacy()
                    && service.areCoordinatesHiddenForPlayer(r.ownerUuid());
            // With world "w" at 1, 2, 3 and both shown, this gives "w  1, 2, 3"; with only the
            // world shown it gives "w  ", which the trim below turns into "w".
            String detail = (r.showWorld() ? r.worldName() + "  " : "")
                    + (r.showCoords() && !coordsHidden ? "%d, %d, %d".formatted(r.blockX(), r.blockY(), r.blockZ()) : "");
            cmd.set(sel + "#RowDetail.Text", detail.trim());
            boolean manage = mayManage(r);
            cmd.set(sel + "#RowManage.Visible", manage);
            if (manage) {
                button(cmd, evt, sel + "#RowManage", "dashboard.button.manage",
                        EventData.of("Action", "Manage").append("Target", r.locationKey()));
            }
        }
        // row stays 0 when no teleporter passed the filter, and then the empty label shows.
        cmd.set("#EmptyLabel.Visible", row == 0);
        cmd.set("#EmptyLabel.Text", tr("dashboard.list.empty"));
    }

    private void buildManage(UICommandBuilder cmd, UIEventBuilder evt, TeleporterRecord r) {
        cmd.set("#ManageTitle.Text", r.displayNameWithRestriction(tr("dashboard.restricted")));
        cmd.set("#NameLabel.Text", tr("dashboard.name"));
        // A teleporter without a name shows an empty field.
        cmd.set("#NameField.Value", r.warpName() == null ? "" : r.warpName());
        button(cmd, evt, "#RenameButton", "dashboard.button.rename",
                EventData.of("Action", "Rename").append("@Value", "#NameField.Value"));

        String destination = r.warpDestination();
        // A null or empty destination both count as none.
        boolean none = destination == null || destination.isEmpty();
        cmd.set("#DestinationLabel.Text", tr("dashboard.destination",
                Map.of("name", none ? tr("dashboard.destination.none") : destination)));
        cmd.set("#DestinationField.Value", none ? "" : destination);
        button(cmd, evt, "#SetDestinationButton", "dashboard.button.set",
                EventData.of("Action", "SetDestination").append("@Value", "#DestinationField.Value"));
        button(cmd, evt, "#ClearDestinationButton", "dashboard.button.clear", EventData.of("Action", "ClearDestination"));

        cmd.set("#FlagsTitle.Text", tr("dashboard.flags"));
        for (Flag flag : Flag.values()) {
            String sel = "#Flag" + flag.id;
            // Each checkbox starts from the record's stored value.
            cmd.set(sel + ".Value", flag.get(r));
            cmd.set(sel + "Label.Text", tr("dashboard.flag." + flag.name().toLowerCase(Locale.ROOT)));
            // A change sends Action "Flag", the flag id as Target and the new checkbox state,
            // which handleDataEvent parses with parseBoolean.
            evt.addEventBinding(CustomUIEventBindingType.ValueChanged, sel,
                    EventData.of("Action", "Flag").append("Target", flag.id).append("@Value", sel + ".Value"), false);
        }

        // Subowners managing the teleporter do not see this section; only the owner or bypass
        // does.
        boolean subowners = maySetSubowners(r);
        cmd.set("#SubownerSection.Visible", subowners);
        if (subowners) {
            cmd.set("#SubownersTitle.Text", tr("dashboard.subowners"));
            cmd.set("#SubownerField.Value", "");
            button(cmd, evt, "#AddSubownerButton", "dashboard.button.add",
                    EventData.of("Action", "AddSubowner").append("@Value", "#SubownerField.Value"));
            List<SubownerRule> rules = new ArrayList<>(r.allSubownerRules());
            // Sorted by displayed name, ignoring case; offline subowners sort by their UUID text,
            // since that is what playerName returns for them.
            rules.sort(Comparator.comparing(rule -> playerName(rule.playerUuid()), String.CASE_INSENSITIVE_ORDER));
            for (int i = 0; i < rules.size(); i++) {
                SubownerRule rule = rules.get(i);
                String row = "#SubownerList[" + i + "] ";
                String uuid = rule.playerUuid().toString();
                cmd.append("#SubownerList", SUBOWNER_ROW);
                cmd.set(row + "#SubownerName.Text", playerName(rule.playerUuid()));
                // In the same order as RULES, so values[k] belongs to RULES[k].
                boolean[] values = {rule.canRename(), rule.canSetDestination(), rule.canModifySettings(), rule.canBreak()};
                for (int k = 0; k < RULES.length; k++) {
                    String sel = row + "#Rule" + RULES[k];
                    cmd.set(sel + ".Value", values[k]);
                    cmd.set(sel + "Label.Text", tr("dashboard.rule." + RULES[k].toLowerCase(Locale.ROOT)));
                    // Target is, for example, "uuid:Rename", which setRule splits at the colon.
                    evt.addEventBinding(CustomUIEventBindingType.ValueChanged, sel, EventData.of("Action", "Rule")
                            .append("Target", uuid + ":" + RULES[k]).append("@Value", sel + ".Value"), false);
                }
                button(cmd, evt, row + "#RemoveSubownerButton", "dashboard.button.remove",
                        EventData.of("Action", "RemoveSubowner").append("Target", uuid));
            }
        }
        button(cmd, evt, "#BackButton", "dashboard.button.back", EventData.of("Action", "Back"));
    }

    /** Only a visible teleporter the player may manage is chosen; the list stays otherwise. */
    private void manage(@Nullable String locationKey) {
        // A key that matches no teleporter leaves the selection unchanged and sends no message.
        for (TeleporterRecord r : service.getAllTeleporters()) {
            if (r.locationKey().equals(locationKey)) {
                // Bypass alone passes both tests, because mayManage also accepts bypass.
                if ((bypass() || r.canPlayerSee(playerUuid)) && mayManage(r)) {
                    selected = r;
                } else {
                    deny("dashboard.error.manage", Map.of());
                }
                return;
            }
        }
    }

    /**
     * Needs the rename rule or bypass. An empty name removes the name. A name the policy refuses
     * is reported with the policy's reason; an accepted one is sanitized and made unique against
     * the other teleporters' names, and the teleporter's warp follows it.
     */
    private void rename(TeleporterRecord r, @Nullable String raw) {
        if (!r.canSubownerRename(playerUuid) && !bypass()) {
            deny("dashboard.error.rename", Map.of());
            return;
        }
        String candidate = raw == null ? "" : raw.trim();
        // Validation runs on the trimmed text, and a refusal's reason is appended to the message
        // key.
        WarpNamePolicy.ValidationResult check = WarpNamePolicy.validate(candidate);
        if (!check.isOk()) {
            deny("dashboard.error.name." + check.reason(), Map.of());
            return;
        }
        List<String> others = new ArrayList<>();
        for (TeleporterRecord other : service.getAllTeleporters()) {
            // The record itself is left out, so its current name does not count as taken.
            if (!other.equals(r) && other.warpName() != null) {
                others.add(other.warpName());
            }
        }
        // The sanitized text is trimmed before the uniqueness check; if the result is empty, the
        // name is removed by passing null.
        String name = WarpNamePolicy.uniqueName(WarpNamePolicy.sanitize(candidate).trim(), others);
        service.renameTeleporter(r, name.isEmpty() ? null : name);
        // displayName is read after the rename, so the message shows the final name.
        ok("dashboard.renamed", Map.of("name", r.displayName()));
    }

    /**
     * Needs the destination rule, the record's and the config's public destination change, or
     * bypass. The typed name must find another named teleporter the player can see and use.
     */
    private void setDestination(TeleporterRecord r, @Nullable String typed) {
        if (!mayChangeDestination(r)) {
            deny("dashboard.error.destination", Map.of());
            return;
        }
        String name = typed == null ? "" : typed.trim();
        TeleporterRecord target = TeleporterSearch.findFlexible(service, name);
        // No match, the teleporter itself, an unnamed target, or (without bypass) a target the
        // player cannot both see and use are all refused with the same unknown-name message.
        if (target == null || target.equals(r) || target.warpName() == null || target.warpName().isEmpty()
                || !bypass() && !(target.canPlayerSee(playerUuid) && target.canPlayerUse(playerUuid))) {
            deny("dashboard.error.destination.unknown", Map.of("name", name));
            return;
        }
        // Stores the target's own warp name, not the typed text.
        applyDestination(r, target.warpName());
        ok("dashboard.destination.saved", Map.of("name", target.warpName()));
    }

    private void clearDestination(TeleporterRecord r) {
        if (!mayChangeDestination(r)) {
            deny("dashboard.error.destination", Map.of());
            return;
        }
        applyDestination(r, null);
        ok("dashboard.destination.cleared", Map.of());
    }

    /**
     * Stores the destination, then on the world's thread sets the block's Teleporter warp and
     * switches the block to the active state variant, or to the default variant when cleared.
     */
    private void applyDestination(TeleporterRecord r, @Nullable String warp) {
        // The record is changed and marked dirty before the world lookup, so the stored
        // destination changes even when the world is not loaded and the block is left as it is.
        r.setWarpDestination(warp);
        service.markDirty();
        World world = Universe.get().getWorld(r.worldName());
        if (world == null) {
            return;
        }
        // Copied into locals for the task, which runs later on the world's thread.
        int x = r.blockX();
        int y = r.blockY();
        int z = r.blockZ();
        world.execute(() -> {
            Ref<ChunkStore> blockRef = HytaleBlockAccess.getBlockEntity(world, x, y, z);
            // Without a valid block entity the block is not touched; the record keeps the new
            // destination.
            if (blockRef == null || !blockRef.isValid()) {
                return;
            }
            Teleporter teleporter = blockRef.getStore().getComponent(blockRef, Teleporter.getComponentType());
            if (teleporter != null) {
                teleporter.setWarp(warp);
            }
            BlockModule.BlockStateInfo info = blockRef.getStore()
                    .getComponent(blockRef, BlockModule.BlockStateInfo.getComponentType());
            if (info != null) {
                // Marks the block's state info for saving after its warp has changed.
                info.markNeedsSaving();
            }
            BlockSection section = HytaleBlockAccess.getBlockSection(world, x, y, z);
            BlockType type = section == null ? null : HytaleBlockAccess.getBlockType(section, x, y, z);
            // A cleared destination asks for the "default" state, a set one for activeState.
            BlockType variant = type == null ? null : type.getBlockForState(warp == null ? "default" : activeState);
            // Compared by identity, so the block is rewritten only when the state maps to a
            // different block type.
            if (variant != null && variant != type) {
                HytaleBlockAccess.setBlockVariant(world, x, y, z, variant);
            }
        });
    }

    /**
     * The server flag is for bypass only. Every other flag needs the settings rule or bypass, and
     * its permission node; public destination change needs the config to allow it instead. Turning
     * on a visibility flag must pass the owner's placement limits, counted without the record itself.
     * Self-destruct on also opens and locks the teleporter.
     */
    private void setFlag(TeleporterRecord r, @Nullable Flag flag, boolean value) {
        // An unknown flag id or an unchanged value returns quietly; the caller still rebuilds the
        // page.
        if (flag == null || flag.get(r) == value) {
            return;
        }
        boolean bypass = bypass();
        // SERVER needs bypass; every other flag needs the settings rule or bypass.
        if (flag == Flag.SERVER ? !bypass : !r.canSubownerModifySettings(playerUuid) && !bypass) {
            deny("dashboard.error.settings", Map.of());
            return;
        }
        // Bypass does not skip the node check: PRIVATE, for example, needs
        // "hyteleportersx.feature.private". Of the two flags without a node, PUBLIC_DESTINATION
        // needs the config switch and SERVER passes here.
        boolean allowed = flag.node == null
                ? flag != Flag.PUBLIC_DESTINATION || HyTeleportersXPlugin.getConfigOrDefault().allowPublicDestinationChange()
                : service.permissionBridge().hasPermission(playerUuid, "hyteleportersx.feature." + flag.node);
        if (!allowed) {
            deny("dashboard.error.permission", Map.of());
            return;
        }
        boolean visibility = flag == Flag.PRIVATE || flag == Flag.PARTY_ONLY || flag == Flag.RESTRICTED;
        // Limits are checked only when a visibility flag is turned on for an owned, non-server
        // teleporter.
        if (value && visibility && r.hasOwner() && !r.isServerTeleporter()) {
            // Passes the combination the record would have afterwards: turning on party-only for a
            // private record checks private true, party-only true and restricted as it is now.
            TeleporterService.PlacementResult limit = service.checkPlacementLimits(r.ownerUuid(),
                    flag == Flag.PRIVATE || r.isPrivateAccess(),
                    flag == Flag.PARTY_ONLY || r.isPartyOnly(),
                    flag == Flag.RESTRICTED || r.isRestricted(), r);
            if (!limit.allowed()) {
                // The limit's message is sent as given, not looked up through tr.
                playerRef.sendMessage(Message.raw(limit.message()).color(Color.RED));
                return;
            }
        }
        flag.set(r, value);
        // The map waypoint flag goes through updateWarpVisibility instead of markDirty.
        if (flag == Flag.HIDE_MAP_WAYPOINT) {
            service.updateWarpVisibility(r);
        } else {
            service.markDirty();
        }
        ok("dashboard.saved", Map.of());
    }

    /** Adds an online player, by name, as subowner with every rule off. */
    private void addSubowner(TeleporterRecord r, @Nullable String name) {
        if (!maySetSubowners(r)) {
            deny("dashboard.error.subowners", Map.of());
            return;
        }
        String typed = name == null ? "" : name.trim();
        // Matches the exact name in any letter case; empty text skips the lookup and is reported
        // as an unknown player.
        PlayerRef player = typed.isEmpty() ? null : Universe.get().getPlayerByUsername(typed, NameMatching.EXACT_IGNORE_CASE);
        if (player == null) {
            deny("dashboard.error.player", Map.of("name", typed));
            return;
        }
        // A false result means the player is already a subowner, and nothing is saved.
        if (!r.addSubowner(player.getUuid(), new SubownerRule(player.getUuid()))) {
            deny("dashboard.error.subowner.exists", Map.of("name", player.getUsername()));
            return;
        }
        service.markDirty();
        ok("dashboard.subowner.added", Map.of("name", player.getUsername()));
    }

    /** Target is "uuid:Rule" with Rule one of RULES; the subowner's other rules stay. */
    private void setRule(TeleporterRecord r, String target, boolean value) {
        if (!maySetSubowners(r)) {
            deny("dashboard.error.subowners", Map.of());
            return;
        }
        int colon = target.indexOf(':');
        // A UUID that is not a subowner returns quietly.
        SubownerRule old = r.subownerRule(UUID.fromString(target.substring(0, colon)));
        if (old == null) {
            return;
        }
        String rule = target.substring(colon + 1);
        UUID uuid = old.playerUuid();
        // The rule is replaced, not edited: it is removed and then added again with one field
        // changed. Old (true, false, false, false) with "uuid:Break" on becomes (true, false,
        // false, true).
        r.removeSubowner(uuid);
        r.addSubowner(uuid, new SubownerRule(uuid,
                rule.equals(RULES[0]) ? value : old.canRename(),
                rule.equals(RULES[1]) ? value : old.canSetDestination(),
                rule.equals(RULES[2]) ? value : old.canModifySettings(),
                rule.equals(RULES[3]) ? value : old.canBreak()));
        service.markDirty();
        ok("dashboard.saved", Map.of());
    }

    private void removeSubowner(TeleporterRecord r, String target) {
        if (!maySetSubowners(r)) {
            deny("dashboard.error.subowners", Map.of());
            return;
        }
        UUID uuid = UUID.fromString(target);
        // A player who is not a subowner gets no message and nothing is saved.
        if (r.removeSubowner(uuid)) {
            service.markDirty();
            ok("dashboard.subowner.removed", Map.of("name", playerName(uuid)));
        }
    }

    /** Owner, subowner or bypass. */
    private boolean mayManage(TeleporterRecord r) {
        return r.isOwnerOrTrusted(playerUuid) || bypass();
    }

    /** Owner or bypass. */
    private boolean maySetSubowners(TeleporterRecord r) {
        return r.isOwner(playerUuid) || bypass();
    }

    private boolean mayChangeDestination(TeleporterRecord r) {
        // Any one of three ways is enough: the destination rule, bypass, or public change allowed
        // both on the record and in the config.
        return r.canSubownerSetDestination(playerUuid) || bypass()
                || r.allowPublicDestinationChange() && HyTeleportersXPlugin.getConfigOrDefault().allowPublicDestinationChange();
    }

    private boolean bypass() {
        return service.isInBypassMode(playerUuid);
    }

    /** An online player's name, else the UUID. */
    private static String playerName(UUID uuid) {
        // Only online players are found here.
        PlayerRef player = Universe.get().getPlayer(uuid);
        return player != null ? player.getUsername() : uuid.toString();
    }

    private void button(UICommandBuilder cmd, UIEventBuilder evt, String sel, String key, EventData data) {
        cmd.set(sel + ".Text", tr(key));
        // Activating fires when the button is pressed and sends data back to handleDataEvent.
        evt.addEventBinding(CustomUIEventBindingType.Activating, sel, data, false);
    }

    /** A refusal, in red. */
    private void deny(String key, Map<String, ?> vars) {
        playerRef.sendMessage(Message.raw(tr(key, vars)).color(Color.RED));
    }

    /** An accepted change, in green. */
    private void ok(String key, Map<String, ?> vars) {
        playerRef.sendMessage(Message.raw(tr(key, vars)).color(Color.GREEN));
    }

    private String tr(String key) {
        return tr(key, Map.of());
    }

    private String tr(String key, Map<String, ?> vars) {
        // Translated for this player through Messages.
        return Messages.tr(playerRef, key, vars);
    }

    /**
     * Teleporter flags as the manage view shows them. The node is the suffix of
     * "hyteleportersx.feature." the flag needs; the id names the checkbox "#Flag" + id and is
     * the event's Target.
     */
    private enum Flag {
        /**
         * Node strings are used exactly as written; PARTY_ONLY, for example, checks
         * "hyteleportersx.feature.restricted", and the SHOW_ flags check hide_ nodes.
         */
        PRIVATE("Private", "private"),
        PARTY_ONLY("PartyOnly", "restricted"),
        RESTRICTED("Restricted", "truerestricted"),
        INTERACTION_LOCK("InteractionLock", "lock_interaction"),
        BREAK_LOCK("BreakLock", "lock_break"),
        SHOW_WORLD("ShowWorld", "hide_world"),
        SHOW_COORDS("ShowCoords", "hide_coords"),
        SELF_DESTRUCT("SelfDestruct", "self_destruct"),
        SINGLE_USE("SingleUse", "single_use"),
        HIDE_MAP_WAYPOINT("HideMapWaypoint", "hide_map_waypoint"),
        /**
         * A null node sends setFlag to its config or bypass rule instead of a permission check.
         */
        PUBLIC_DESTINATION("PublicDestination", null),
        SERVER("Server", null);

        private final String id;
        @Nullable
        private final String node;

        Flag(String id, @Nullable String node) {
            this.id = id;
            this.node = node;
        }

        @Nullable
        static Flag byId(@Nullable String id) {
            // A linear search by id; a null or unknown id gives null, because no id equals it.
            for (Flag flag : values()) {
                if (flag.id.equals(id)) {
                    return flag;
                }
            }
            return null;
        }

        boolean get(TeleporterRecord r) {
            return switch (this) {
                case PRIVATE -> r.isPrivateAccess();
                case PARTY_ONLY -> r.isPartyOnly();
                case RESTRICTED -> r.isRestricted();
                case INTERACTION_LOCK -> r.isInteractionLocked();
                case BREAK_LOCK -> r.isBreakLocked();
                case SHOW_WORLD -> r.showWorld();
                case SHOW_COORDS -> r.showCoords();
                case SELF_DESTRUCT -> r.isSelfDestruct();
                case SINGLE_USE -> r.isSingleUse();
                case HIDE_MAP_WAYPOINT -> r.hideMapWaypoint();
                case PUBLIC_DESTINATION -> r.allowPublicDestinationChange();
                case SERVER -> r.isServerTeleporter();
            };
        }

        void set(TeleporterRecord r, boolean value) {
            switch (this) {
                case PRIVATE -> r.setPrivateAccess(value);
                case PARTY_ONLY -> r.setPartyOnly(value);
                case RESTRICTED -> r.setRestricted(value);
                case INTERACTION_LOCK -> r.setInteractionLocked(value);
                case BREAK_LOCK -> r.setBreakLocked(value);
                case SHOW_WORLD -> r.setShowWorld(value);
                case SHOW_COORDS -> r.setShowCoords(value);
                case SELF_DESTRUCT -> {
                    // Turning self-destruct on or off goes through the record's activate and clear
                    // methods rather than a plain setter.
                    if (value) {
                        r.activateSelfDestruct();
                    } else {
                        r.clearSelfDestruct();
                    }
                }
                case SINGLE_USE -> r.setSingleUse(value);
                case HIDE_MAP_WAYPOINT -> r.setHideMapWaypoint(value);
                case PUBLIC_DESTINATION -> r.setAllowPublicDestinationChange(value);
                case SERVER -> r.setServerTeleporter(value);
            }
        }
    }

    /**
     * Decoded client event. Action names what to do; Target names the teleporter (location key),
     * flag id or subowner ("uuid" or "uuid:Rule"); @Value carries a field's text or a checkbox's
     * "true"/"false". Absent keys stay null.
     */
    public static final class DashboardEventData {
        /**
         * Decodes the three string keys that the event bindings send; the same codec is handed to
         * the base page in the constructor.
         */
        public static final BuilderCodec<DashboardEventData> CODEC;

        static {
            BuilderCodec.Builder<DashboardEventData> builder =
                    BuilderCodec.builder(DashboardEventData.class, DashboardEventData::new);
            builder.addField(new KeyedCodec<>("Action", Codec.STRING), (d, v) -> d.action = v, d -> d.action);
            builder.addField(new KeyedCodec<>("Target", Codec.STRING), (d, v) -> d.target = v, d -> d.target);
            builder.addField(new KeyedCodec<>("@Value", Codec.STRING), (d, v) -> d.value = v, d -> d.value);
            CODEC = builder.build();
        }

        /**
         * Each field stays null when the event did not carry its key; the handler turns a null
         * action and value into "" and false.
         */
        private String action;
        private String target;
        private String value;
    }
}
