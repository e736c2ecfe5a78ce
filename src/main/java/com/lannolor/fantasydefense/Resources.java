package com.lannolor.fantasydefense;

/**
 * The game's images by image id, for MainLogic.setResourceData. Each image is a drawable of the
 * same name (res/drawable-nodpi). A sprite id is its image id. Frames lie on the sheet row by
 * row, all of one size; an image without frame data is drawn whole as one frame.
 */
public class Resources {
	public static final int IMAGE_COUNT = 280;

	/** Drawable name of each image. */
	public static final String[] imgNames = new String[IMAGE_COUNT];
	/** {frame width, frame height} of each image, or null for one frame of the whole image. */
	public static final int[][] imgData = new int[IMAGE_COUNT][];
	/** Number of frames of each image. */
	public static final int[] imgStateLength = new int[IMAGE_COUNT];
	/** Image of each sprite id. */
	public static final int[] objectIdMap = new int[IMAGE_COUNT];

	static {
		add(0, "logo", 0, 0, 1); // company logo (logo state)
		add(1, "reward_bg", 0, 0, 1); // reward background (daily reward, game summary)
		add(2, "worldmap_lava_bg", 0, 0, 1); // world map background, map 3
		add(3, "worldmap_ice_bg", 0, 0, 1); // world map background, map 2
		add(4, "worldmap_grass_bg", 0, 0, 1); // world map background, map 1
		add(5, "unused_5", 0, 0, 1); // not used
		add(6, "shop_curtain_side", 0, 0, 1); // shop curtain side
		add(7, "menu_scenery_right", 0, 0, 1); // menu scenery, bottom right
		add(8, "menu_scenery_left", 0, 0, 1); // menu scenery, bottom left
		add(9, "lottery_shelf", 0, 0, 1); // lottery shelf, drawn twice mirrored
		add(10, "shop_castle_type_icons", 56, 56, 6); // shop castle types: dragons, catapults, gates (normal, selected)
		add(11, "campaign_icons", 64, 56, 4); // campaigns 1, 2 (normal, selected)
		add(12, "sash", 0, 0, 1); // title sash, title at y+h/3
		add(13, "board", 0, 0, 1); // board (shop, lottery)
		add(14, "worldmap_lava_gradient", 0, 0, 1); // world map gradient, map 3
		add(15, "worldmap_ice_gradient", 0, 0, 1); // world map gradient, map 2
		add(16, "worldmap_grass_gradient", 0, 0, 1); // world map gradient, map 1
		add(17, "sms_gradient", 0, 0, 1); // SMS screen gradient strip
		add(18, "reward_gradient", 0, 0, 1); // daily reward gradient strip
		add(19, "menu_gradient", 0, 0, 1); // main menu gradient strip
		add(20, "shop_hydra", 72, 64, 2); // shop: hydra
		add(21, "shop_dragon", 72, 64, 2); // shop: dragon
		add(22, "shop_building", 64, 64, 2); // shop building (0 selected, 1 not)
		add(23, "menu_hill", 0, 0, 1); // menu hill, bottom centre
		add(24, "survival_world1", 0, 0, 1); // survival world 1 picture
		add(25, "world3_picture", 0, 0, 1); // world 3 picture, shop campaign 2
		add(26, "world2_picture", 0, 0, 1); // world 2 picture, shop campaign 1
		add(27, "guide_woman", 0, 0, 1); // tutorial guide woman
		add(28, "reward_right", 0, 0, 1); // reward scenery right
		add(29, "menu_hero", 0, 0, 1); // menu character, left
		add(30, "reward_window", 0, 0, 1); // reward window (white numbers on it)
		add(31, "reward_left", 0, 0, 1); // reward scenery left
		add(32, "unused_32", 0, 0, 1); // not used
		add(33, "unused_33", 0, 0, 1); // not used
		add(34, "unused_34", 0, 0, 1); // not used
		add(35, "menu_skeleton", 0, 0, 1); // menu skeleton character
		add(36, "shop_wyvern", 72, 64, 2); // shop: wyvern
		add(37, "guide_man", 0, 0, 1); // tutorial guide man
		add(38, "softkey_icons", 40, 32, 4); // soft keys: 0 ok, 1 exit, 2 back, 3 summary
		add(39, "text_window", 0, 0, 1); // unit menu text window
		add(40, "shop_rack", 0, 0, 1); // shop rack
		add(41, "gems_pack3", 64, 56, 2); // gem pack type 3
		add(42, "shop_cannon", 72, 64, 2); // shop: cannon
		add(43, "guide_man_mouth", 24, 12, 3); // guide man mouth (3 frames)
		add(44, "shoptype_castle", 56, 56, 2); // shop type icon: castle
		add(45, "shop_wall", 0, 0, 1); // shop/lottery wall, tiled vertically
		add(46, "worldmap_lava_stone_left", 0, 0, 1); // stone left, map 3
		add(47, "worldmap_ice_stone_left", 0, 0, 1); // stone left, map 2
		add(48, "worldmap_grass_stone_left", 0, 0, 1); // stone left, map 1
		add(49, "worldmap_lava_stone_right", 0, 0, 1); // stone right, map 3
		add(50, "worldmap_ice_stone_right", 0, 0, 1); // stone right, map 2
		add(51, "worldmap_grass_stone_right", 0, 0, 1); // stone right, map 1
		add(52, "shop_ballista", 72, 64, 2); // shop: ballista
		add(53, "worldmap_castle_icon", 40, 40, 2); // castle icon (0 unlocked, 1 locked)
		add(54, "unit_skill_icons", 20, 20, 4); // unit skills: fire, ice, poison, aura
		add(55, "shoptype_units", 56, 56, 2); // shop type icon: units
		add(56, "lottery_shutter2", 0, 0, 1); // lottery shutter stage 2
		add(57, "gems_pack2", 64, 56, 2); // gem pack type 2
		add(58, "shop_paladin_selection", 0, 0, 1); // paladin selection (shop)
		add(59, "shoptype_campaigns", 56, 56, 2); // shop type icon: campaigns
		add(60, "shop_elf_selection", 0, 0, 1); // elf selection (shop)
		add(61, "front_board", 0, 0, 1); // front board, tiled along the bottom
		add(62, "worldmap_lava_marker", 0, 0, 1); // castle marker, map 3
		add(63, "worldmap_ice_marker", 0, 0, 1); // castle marker, map 2
		add(64, "worldmap_grass_marker", 0, 0, 1); // castle marker, map 1
		add(65, "shop_catapult", 72, 64, 2); // shop: catapult
		add(66, "achievement_icon_shadow", 0, 0, 1); // achievement banner icon shadow
		add(67, "elixir3", 28, 40, 2); // elixir 3
		add(68, "tapjoy_button", 120, 28, 2); // free gems button (blinks)
		add(69, "price_panel", 0, 0, 1); // price panel
		add(70, "menu_castle", 0, 0, 1); // menu castle
		add(71, "elixir2", 28, 40, 2); // elixir 2
		add(72, "unused_72", 0, 0, 1); // not used
		add(73, "crystals_icon", 40, 40, 2); // crystals icon
		add(74, "shoptype_elixirs", 56, 56, 2); // shop type icon: elixirs
		add(75, "elixir1", 28, 40, 2); // elixir 1
		add(76, "elixir7", 28, 40, 2); // elixir 7
		add(77, "shop_warlock_selection", 0, 0, 1); // warlock selection (shop)
		add(78, "elixir6", 28, 40, 2); // elixir 6
		add(79, "elixir4", 28, 40, 2); // elixir 4
		add(80, "shop_curtain_top", 0, 0, 1); // shop curtain top, tiled
		add(81, "worldmap_arrow_down", 0, 0, 1); // world map arrow down
		add(82, "shop_gate_selection", 0, 0, 1); // gate selection frame (shop)
		add(83, "elixir8", 28, 40, 2); // elixir 8
		add(84, "lottery_light", 0, 0, 1); // lottery spin light
		add(85, "lottery_pointer", 0, 0, 1); // lottery spin pointer
		add(86, "elixir3b", 36, 52, 2); // big elixir 3
		add(87, "speciality_window", 0, 0, 1); // speciality window
		add(88, "summary_icons", 20, 20, 5); // summary icons 0..4
		add(89, "elixir2b", 36, 52, 2); // big elixir 2
		add(90, "facebook_logo", 0, 0, 1); // social logo
		add(91, "gems_pack1", 64, 56, 2); // gem pack type 1
		add(92, "elixir1b", 36, 52, 2); // big elixir 1
		add(93, "elixir5", 28, 40, 2); // elixir 5
		add(94, "reward_shutter", 0, 0, 1); // reward shutter (half window)
		add(95, "elixir4b", 36, 52, 2); // big elixir 4
		add(96, "worldmap_shields", 16, 20, 3); // difficulty shields: gold, silver, bronze
		add(97, "unused_97", 0, 0, 1); // not used
		add(98, "unused_98", 0, 0, 1); // not used
		add(99, "unused_99", 0, 0, 1); // not used
		add(100, "unused_100", 0, 0, 1); // not used
		add(101, "unused_101", 0, 0, 1); // not used
		add(102, "worldmap_flag", 16, 20, 4); // world map flag, animated
		add(103, "unused_103", 0, 0, 1); // not used
		add(104, "unused_104", 0, 0, 1); // not used
		add(105, "loading_castle", 0, 0, 1); // loading castle
		add(106, "menu_path", 0, 0, 1); // menu path, bottom centre
		add(107, "achievement_banner_edge", 0, 0, 1); // achievement banner top/bottom edge
		add(108, "gems_pack0", 64, 56, 2); // gem pack type 0
		add(109, "achievement_banner_shadow", 0, 0, 1); // achievement banner shadow
		add(110, "unused_110", 0, 0, 1); // not used
		add(111, "unused_111", 0, 0, 1); // not used
		add(112, "unused_112", 0, 0, 1); // not used
		add(113, "unit_menu_ornament", 0, 0, 1); // ornament (unit menu)
		add(114, "shutter", 0, 0, 1); // shutter
		add(115, "lottery_question", 0, 0, 1); // lottery question mark
		add(116, "stats_line_bg", 0, 0, 1); // stats line background
		add(117, "worldmap_arrow_shadow", 0, 0, 1); // arrow down shadow, map 3
		add(118, "spell_icons", 20, 20, 3); // spells: fire, ice, poison
		add(119, "stats_bar", 0, 0, 1); // stats bar (Image): top half bar, bottom half gain
		add(120, "wrapper_icon_11", 0, 0, 1); // wrapper list icon 0x0b
		add(121, "wrapper_icon_3", 0, 0, 1); // wrapper list icon 0x03
		add(122, "wrapper_icon_4", 0, 0, 1); // wrapper list icon 0x04
		add(123, "wrapper_icon_9", 0, 0, 1); // wrapper list icon 0x09
		add(124, "wrapper_icon_10", 0, 0, 1); // wrapper list icon 0x0a
		add(125, "wrapper_icon_8", 0, 0, 1); // wrapper list icon 0x08
		add(126, "cloud_big", 0, 0, 1); // cloud, big
		add(127, "paper_frame_vertical1", 0, 0, 1); // paper frame side, tall
		add(128, "paper_frame_vertical2", 0, 0, 1); // paper frame side, short
		add(129, "menu_cursor", 0, 0, 1); // menu cursor, mirrored for the right side
		add(130, "padlock", 0, 0, 1); // padlock
		add(131, "menu_scroll_arrows", 14, 12, 2); // menu container scroll arrows: up, down
		add(132, "unused_132", 0, 0, 1); // not used
		add(133, "unused_133", 0, 0, 1); // not used
		add(134, "worldmap_arrow_shop", 0, 0, 1); // arrow to the shop (world map)
		add(135, "castle_icon_small", 0, 0, 1); // castle icon, small
		add(136, "shop_units_ornament", 0, 0, 1); // ornament (shop units)
		add(137, "worldmap_arrow_up", 0, 0, 1); // world map arrow up
		add(138, "shop_active_mark", 0, 0, 1); // active mark (shop)
		add(139, "cloud_small", 0, 0, 1); // cloud, small
		add(140, "guide_man_eyebrows", 0, 0, 1); // guide man eyebrows
		add(141, "elixir_shop_arrow", 0, 0, 1); // arrow (elixir shop)
		add(142, "paper_frame_horizontal", 13, 16, 3); // paper frame tiles: narrow corner, strip, wide corner
		add(143, "loading_flag2", 8, 12, 4); // loading flag 2, animated
		add(144, "loading_flag1", 8, 12, 4); // loading flag 1, animated
		add(145, "menu_scroll_thumb", 0, 0, 1); // menu scroll bar thumb
		add(146, "unused_146", 0, 0, 1); // not used
		add(147, "unused_147", 0, 0, 1); // not used
		add(148, "unused_148", 0, 0, 1); // not used
		add(149, "achievement_banner_end", 0, 0, 1); // achievement banner end cap
		add(150, "castle_stats_icon", 0, 0, 1); // statistics icon (dragons, catapults)
		add(151, "crystal_icon", 0, 0, 1); // crystal icon
		add(152, "zabki", 12, 14, 2); // jagged edge marks
		add(153, "achievement_cup", 0, 0, 1); // achievement cup
		add(154, "scroll_arrows", 14, 12, 2); // scroll arrows: up, down
		add(155, "unused_155", 0, 0, 1); // not used
		add(156, "sparkles", 16, 16, 4); // sparkles, animated
		add(157, "highscores_arrow", 0, 0, 1); // arrow (highscores)
		add(158, "scrollbar_middle", 0, 0, 1); // scroll bar middle piece
		add(159, "scrollbar_top", 0, 0, 1); // scroll bar top cap
		add(160, "scrollbar_bottom", 0, 0, 1); // scroll bar bottom cap
		add(161, "loading_bar_tiles", 8, 12, 3); // loading bar: end, cap, middle
		add(162, "loading_bar_fill", 6, 8, 2); // loading bar fill: start, middle
		add(163, "splash", 0, 0, 1); // splash picture
		add(164, "achievement_icons", 40, 40, 30); // achievements: 0 locked, 1..29
		add(165, "castle_ice", 0, 0, 1); // castle, ice theme
		add(166, "castle_grass", 0, 0, 1); // castle, grass theme
		add(167, "castle_lava", 0, 0, 1); // castle, lava theme
		add(168, "warlock", 44, 56, 10); // warlock: 0..4 front, 5..9 back
		add(169, "ice_elemental", 40, 48, 8); // ice elemental
		add(170, "sorcerer", 44, 56, 10); // sorcerer: 0..4 front, 5..9 back
		add(171, "paladin", 44, 56, 8); // paladin: 0..3 front, 4..7 back
		add(172, "coin_effect", 20, 20, 8); // enemy death coin effect
		add(173, "fire_elemental", 40, 48, 7); // fire elemental
		add(174, "castle_hydra", 90, 90, 3); // hydra: normal, idle, attack
		add(175, "elf", 44, 56, 8); // elf: 0..3 front, 4..7 back
		add(176, "death_knight", 40, 52, 8); // death knight
		add(177, "victory", 0, 0, 1); // victory banner
		add(178, "skeleton", 36, 48, 8); // skeleton
		add(179, "defeat", 0, 0, 1); // defeat banner
		add(180, "archer", 44, 56, 8); // archer: 0..3 front, 4..7 back
		add(181, "knight", 44, 56, 8); // knight: 0 normal, 1 idle, 2-3 hit; +4 back
		add(182, "road_grass", 77, 48, 11); // road tiles, grass: 0-3 L, 4-5 straight, 6-9 T, 10 X
		add(183, "road_lava", 77, 48, 11); // road tiles, lava
		add(184, "road_ice", 77, 48, 11); // road tiles, ice
		add(185, "castle_wyvern", 90, 80, 4); // wyvern: normal, idle, attack 1, 2
		add(186, "castle_cannon", 70, 60, 7); // cannon (rests on frame 6)
		add(187, "aura", 60, 30, 7); // aura
		add(188, "castle_dragon", 100, 90, 3); // dragon: normal, idle, attack
		add(189, "orc", 40, 48, 8); // orc
		add(190, "ui_bar", 0, 0, 1); // game UI bar, bottom
		add(191, "demon", 56, 64, 4); // demon
		add(192, "lava_rock_big", 0, 0, 1); // lava object 0: rock 3x2
		add(193, "grass_rock_big", 0, 0, 1); // grass object 0: rock 3x2
		add(194, "ice_leaves_big", 0, 0, 1); // ice object 0: big leaves 3x1
		add(195, "unit_menu_paper_top", 0, 0, 1); // unit menu paper top/bottom
		add(196, "castle_catapult", 70, 60, 7); // catapult
		add(197, "ice_effect", 40, 40, 11); // ice/slow effect
		add(198, "unused_198", 0, 0, 1); // not used
		add(199, "wave_heads", 24, 24, 7); // next-wave heads: ghost, ice el., fire el., orc, skeleton, witch, drake
		add(200, "castle_ballista", 70, 60, 4); // ballista
		add(201, "witch", 40, 52, 4); // witch
		add(202, "unit_chooser", 60, 64, 2); // unit chooser (1 cannot afford)
		add(203, "drake", 48, 48, 4); // drake
		add(204, "castle_hp_bg", 0, 0, 1); // castle HP bar background
		add(205, "portal", 60, 70, 4); // portal
		add(206, "grass_tree", 0, 0, 1); // grass object 4: tree
		add(207, "upgrade_sell_buttons", 64, 40, 3); // upgrade/sell: 0 selected, 1 not, 2 selected unaffordable
		add(208, "gate", 40, 48, 3); // gate levels 0..2
		add(209, "elixir_potions_bar", 20, 24, 9); // potions bar: 0..7, 8 inactive
		add(210, "lava_tree", 0, 0, 1); // lava object 4: tree
		add(211, "ice_plant_a", 0, 0, 1); // ice object 1: plant 2x1
		add(212, "ghost", 40, 48, 4); // ghost
		add(213, "boss_wave_icon", 28, 28, 2); // boss wave: 0 demon, 1 death knight
		add(214, "ice_plant_b", 0, 0, 1); // ice object 3: plant 2x1
		add(215, "floor_grass", 77, 48, 2); // floor tile, grass (checkerboard)
		add(216, "floor_lava", 77, 48, 2); // floor tile, lava
		add(217, "floor_ice", 77, 48, 2); // floor tile, ice
		add(218, "tile_cursor", 77, 48, 2); // tile cursor (1 rejected)
		add(219, "ice_mushroom_a", 0, 0, 1); // ice object 4: mushroom
		add(220, "money_window", 0, 0, 1); // price/money window
		add(221, "grass_rock_small", 0, 0, 1); // grass object 1: rock 2x1
		add(222, "gfont_fr", 12, 16, 32); // FIXED GraphicFont fr
		add(223, "grass_skull_stone", 0, 0, 1); // grass object 3: skull stone 2x1
		add(224, "ice_mushroom_b", 0, 0, 1); // ice object 2: mushroom
		add(225, "ice_leaves_small", 0, 0, 1); // ice object 6: small leaves
		add(226, "dragon_fire", 32, 32, 4); // dragon fire effect
		add(227, "castle_flag_lava", 16, 24, 3); // castle flag, lava
		add(228, "castle_flag_ice", 16, 24, 3); // castle flag, ice
		add(229, "castle_flag_grass", 16, 24, 3); // castle flag, grass
		add(230, "lava_rock_small", 0, 0, 1); // lava object 1: rock 2x1
		add(231, "burn_effect", 24, 24, 6); // burn effect
		add(232, "unused_232", 0, 0, 1); // not used
		add(233, "gfont_root", 12, 16, 96); // FIXED GraphicFont root (en, ar, ru, pt)
		add(234, "grass_stone", 0, 0, 1); // grass object 2: stone
		add(235, "gfont_it", 12, 16, 32); // FIXED GraphicFont it
		add(236, "lava_plant", 0, 0, 1); // lava object 6: plant
		add(237, "gfont_es", 12, 16, 32); // FIXED GraphicFont es
		add(238, "lava_gravestone", 0, 0, 1); // lava object 2: gravestone
		add(239, "unit_menu_paper_edge", 0, 0, 1); // unit menu paper edge
		add(240, "cannon_shot", 12, 12, 2); // cannon shot
		add(241, "numbers_brown", 10, 14, 13); // numbers, brown: 0-9, +, %, :
		add(242, "numbers_white", 10, 14, 13); // numbers, white: 0-9, +, %, :
		add(243, "castle_hp_bar", 0, 0, 1); // castle HP line (Image): two halves
		add(244, "ui_icons", 24, 24, 3); // UI icons: 0 waves, 1 castle, 2 coin
		add(245, "offscreen_marker", 0, 0, 1); // off-screen enemy marker
		add(246, "ballista_shot", 16, 6, 2); // ballista shot
		add(247, "lava_lake", 0, 0, 1); // lava object 3: lava lake 2x1
		add(248, "stat_icons", 16, 16, 4); // stats: damage ground, air, range, speed
		add(249, "grass_rose_a", 0, 0, 1); // grass object 5: rose
		add(250, "catapult_shot", 14, 14, 3); // catapult shot
		add(251, "gfont_de", 12, 16, 32); // FIXED GraphicFont de
		add(252, "unused_252", 0, 0, 1); // not used
		add(253, "poison_effect", 24, 24, 3); // poison effect
		add(254, "ice_pebbles", 0, 0, 1); // ice object 5: pebbles
		add(255, "lava_skull", 0, 0, 1); // lava object 5: skull
		add(256, "lava_floor_a", 0, 0, 1); // lava object 7: floor
		add(257, "floor_flowers_a", 0, 0, 1); // grass/ice object 7: floor
		add(258, "grass_rose_b", 0, 0, 1); // grass object 6: rose 2
		add(259, "lava_floor_b", 0, 0, 1); // lava object 8: floor
		add(260, "floor_flowers_b", 0, 0, 1); // grass/ice object 8: floor
		add(261, "lava_floor_c", 0, 0, 1); // lava object 9: floor
		add(262, "floor_flowers_c", 0, 0, 1); // grass/ice object 9: floor
		add(263, "lava_floor_d", 0, 0, 1); // lava object 10: floor
		add(264, "floor_flowers_d", 0, 0, 1); // grass/ice object 10: floor
		add(265, "gfont_pl", 12, 16, 32); // FIXED GraphicFont pl
		add(266, "hydra_shot", 16, 16, 2); // hydra shot
		add(267, "wyvern_shot", 16, 16, 3); // wyvern shot
		add(268, "lava_bubbles", 10, 10, 4); // lava bubbles
		add(269, "upgrade_level_icon", 0, 0, 1); // upgrade level icon
		add(270, "elf_arrow", 0, 0, 1); // elf arrow
		add(271, "shadow_grass", 40, 14, 2); // shadow, grass: 0 enemy, 1 defender
		add(272, "shadow_lava", 40, 14, 2); // shadow, lava
		add(273, "shadow_ice", 40, 14, 2); // shadow, ice
		add(274, "arrow", 0, 0, 1); // arrow
		add(275, "level_stars", 12, 12, 3); // level stars 1..3
		add(276, "tutorial_cursor", 0, 0, 1); // tutorial cursor
		add(277, "hud_separator", 0, 0, 1); // separator
		add(278, "unused_278", 0, 0, 1); // not used (disposed only)
		add(279, "unused_279", 0, 0, 1); // not used (disposed only)
		for (int i = 0; i < IMAGE_COUNT; i++)
			objectIdMap[i] = i;
	}

	/**
	 * Frame width 0 means the image is drawn whole as one frame.
	 */
	private static void add(int id, String name, int frameWidth, int frameHeight, int frames) {
		imgNames[id] = name;
		imgData[id] = frameWidth == 0 ? null : new int[] { frameWidth, frameHeight };
		imgStateLength[id] = frames;
	}
}
