/*
 * Holds the driver app's shared in-memory state in one Application object: connection and login
 * settings, on/off switches for buttons and features, tariff and zone tables, trip sums and
 * timers, the latest location, server replies stored as string tables, and request strings. Almost
 * every member is a plain field with a getter and a setter. The only logic is in two setters that
 * replace an empty string with a default. Field initializers run when the object is constructed,
 * so every default below is in place before onCreate and before anything reads it. Nothing here
 * saves or loads values, so all of them go back to their defaults when the process restarts.
 */
package com.draremex.data;

import android.app.Application;
import android.location.Location;

import java.util.ArrayList;

/**
 * As an Application subclass, the instance the platform creates for the process can be reached
 * from activities and services when this class is the app's declared application class, and all of
 * them then read and write the same fields. The accessors do no locking and no copying.
 */
public class Global_vars extends Application {
    /**
     * Static, so the value belongs to the class rather than the instance and is read as
     * Global_vars.logo_taxi without any reference to the object. It starts at 0 and, like every
     * other field here, is not kept across process restarts.
     */
    public static int logo_taxi = 0;
    /**
     * Static like logo_taxi, so it is shared through the class itself. It has no accessor and
     * starts false until some caller assigns it directly.
     */
    public static boolean isLeftOrder = false;

    /**
     * Fixed names handed out by the getF_ getters below. None of these fields has a setter, so
     * each keeps its initial text for the life of the object and callers get the same name on
     * every call.
     */
    private String f_setup = "setup";
    private String f_tarif = "tarif";
    private String f_tarif_km = "tarif_km";
    private String f_tarif_time = "tarif_time";
    private String f_tarif_area = "tarif_area";
    private String f_area_border = "area_border";
    private String f_message = "message";
    private String f_take_order = "take_order";
    private String f_left_order = "left_order";
    private String f_dist_coef = "dist_coef";
    private String f_login_setup = "login_setup";
    private String f_selected_sounds = "selected_sounds";

    /**
     * Starts as an empty string rather than null, so a caller can call equals or isEmpty on
     * getTest before setTest has ever run.
     */
    private String test = "";

    // переменные с таба установки
    public final static String SHARED_PREFS_NAME = "sharedPrefsName";// имя разделенного раздела
    /**
     * This address, and the key, reserve address, reserve key, login, password and sound path
     * below, have no initializer and stay null until their setters run. A caller that calls equals
     * or length on one of them before setup throws NullPointerException.
     */
    private String s_ip_address;            // адрес сервера
    private String s_key;                   // ключ на тот адрес сервера
    private String s_ip_address2;           // резервный адрес сервера
    private String s_key2;                  // ключ на резервный адрес
    /**
     * Kept apart from s_ip_address and s_ip_address2, so storing the address currently in use
     * leaves both configured addresses untouched. Its empty default lets a caller test for no
     * selection with isEmpty instead of a null check.
     */
    private String s_ip_address_active = "";        // адрес сервера активный в данный момент
    private String s_login;                 // логин авторизации
    private String s_pass;                  // пароль авторизации
    private String s_sound_path;            // путь к звукам
    private String s_unit = "грн.";               // символ валюты
    /**
     * Feature switches in this class are held as the strings "t" and "f" rather than booleans, so
     * readers compare text, for example "t".equals(getBtn_pause()). Most setters store whatever
     * string they are given, so a value other than these two is kept as is.
     */
    private String s_display_cost = "f";          // выдавать toast о стоимости выбранного заказа
    private String s_display_my_cost= "f";        // выдавать toast о стоимости выбранного заказа для заказов за свой счёт
    private String s_voice_lang = "0";            // язык
    /**
     * Primitive int starting at 0. Unlike the "t"/"f" switches, it is read as a number.
     */
    private int    style_light = 0;               // стиль
    private String car_type_lock = "t";           // блокировка изменения типа автомобиля
    private String fix_tarif_type_car = "f";      // фиксация тарифа по типу автомобиля
    private String btn_cofee = "t";               // кнопка перерыва
    private String btn_reset = "t";               // кнопка сброса
    private String btn_exit_car_line = "t";       // кнопка схода с линии
    private String btn_cancel = "t";              // кнопка отмены заказа
    private String btn_pause = "t";               // кнопка паузы
    /**
     * Boxed Double, so setS_font_size accepts null and getS_font_size then returns null. A caller
     * doing arithmetic with the result unboxes it and would throw in that case. The default 1.0
     * leaves any value multiplied by it unchanged.
     */
    private Double s_font_size = 1.0;              // масштаб шрифта приложения
    /**
     * Four preset values stored as strings. getButton returns this same array object, so a caller
     * that writes into one slot changes the presets every other reader sees. setButton swaps in a
     * new array, which may have any length.
     */
    private String[] button = {"2", "5", "10", "15"};   // кнопки установок
    private String t_use_min_downtime_if_advance = "t"; // использовать минимальное время простоя для предварительного заказа
    private String t_allow_autoget_orders_in_radius = "f";      // делать автоматическое назначение заказа в необходимом радиусе
    /**
     * Both radii are primitive doubles starting at 0, so an unset radius and a radius of zero look
     * the same to a reader.
     */
    private double radius_filter = 0;      // радиус для фильтрации заказов
    private double autoget_radius_filter = 0;   // радиус заказов для автоматического назначения
    private String t_show_map_in_orders = "t";     // показать карту с местом заказа в заказе
    private String t_hide_orders_swipe = "f";      // скрывать заказы свайпом
    private String show_toasts_about_new_orders = "t"; // отображение информационных сообщений (toast) при поступлении заказа
    private String work_with_gps = "f";           // работа с gps ("f" - не работать)

    /**
     * Kept as text, unlike http_timer, which is an int starting at 5000. Any numeric use needs the
     * string parsed first, and the setter does not check that the text is a number.
     */
    private String request_timer = "5";                 // время задержки между запросами HTTP
    private String check_tarif_on_trip = "f";           // проверять тариф в поездке
    private String t_show_tarif_prices = "t";          // показывать стоимость при выборе тарифа
    private String t_tarif_add = "f";                   // отображать доп.параметры тарифа
    private String t_start_time_from_phoned = "f";     // Время старта таймера платного ожидания с момента звонка
    private String correct_summ = "f";                 // корректировка стоимости заказа
    private String T_adv_downtime = "f";                 // расширенный учет простоя
    private String t_phone_driver_client = "f";         // Звонок водитель-клиент
    private String display_new_order_window = "f";      // Выдача окна с данными нового заказа
    /**
     * Order and message ids start as the text "0" rather than null, so equals calls on the getter
     * results work before any setter runs. The other order ids, such as id_order_last, are ints.
     */
    private String id_order_select = "0";               // Ид выбранного заказа
    private String id_msg = "0";                        // Ид сообщения
    private String call_position = "";                  // Позывной
    private String call_sos = "";                       // Телефон для SOS
    private String disp_start_price_after_stop = "f";   // отображать стартовую цену после остановки
    private String d_take_order_confirm = "t";          // Требовать подтверждение на взятие заказа
    /**
     * Primitive ints starting at 0. The class gives no meaning to particular values; it only
     * stores what the setters pass in.
     */
    private int work_service = 0;                       // Состояние работы сервиса
    private int work_application = 0;                   // Состояние активности приложения
    /**
     * These three flags are boxed Boolean, so their setters also accept null. An if statement on a
     * getter result unboxes it and throws on null. The defaults are true, false and false until
     * they are set.
     */
    private Boolean update_http = true;                 // Обновлять по HTTP
    private Boolean new_order = false;                  // приход нового заказа
    private Boolean tab_new_order = false;              // переключение новый/мои заказы
    /**
     * Primitive boolean, unlike the boxed flags above, so isTime_waiting can never return null.
     */
    private boolean time_waiting = false;               // ждём ли
    private String map_server_local = "localhost";      // сервер карт, локальный
    /**
     * Starts as an empty, non-null list. getSound_list returns this same list, so adding to it
     * changes the shared selection directly. setSound_list replaces the whole reference, and a
     * null argument makes later getSound_list calls return null.
     */
    private ArrayList<Integer> sound_list = new ArrayList<>(); // выбранные звуки уведомления о заказе
    private boolean register_by_link = false;           // регистрация водителя по ссылке

    /**
     * A plain double starting at 1.0. It changes only through setVersionOfApp.
     */
    private double version_of_app = 1.0;                // версия приложения

    // переменные с таба общих установок
    private double dist_coef = 1;                  // Коефициент расстояния
    private int T_round = 0;                       // Округление в сумме заказа
    private int map_type = 0;                           // Вид карты
    private int T_car_type_def = 0;                     // Тип автомобиля по умолчанию
    private int T_car_type = 0;                         // Тип автомобиля
    /**
     * An int starting at 100, with accessors getTextSize and setTextSize. It is a separate setting
     * from s_font_size, which is a Double starting at 1.0.
     */
    private int text_size = 100;                        // размер текста

    // переменные таба общих параметров
    private String btn_exit = "t";                 // возможность выхода из приложения


    // переменные с таба тарифов
    private String[][] tarif_list;              // Переменная хранения таблицы tarif
    /**
     * Tariff ids are ints, so before setTarif_select or setTarif_old_select runs they read as 0,
     * not as a missing value.
     */
    private int tarif_select;                   // Ид выбранного тарифа
    private int tarif_old_select;               // Ид выбранного старого тарифа
    private String[][] tarif_km;                // Переменная хранения таблицы tarif_km
    private String[][] tarif_time;              // Переменная хранения таблицы tarif_time
    private String[][] tarif_area;              // Переменная хранения таблицы tarif_area
    private String[][] area_border;              // Переменная хранения таблицы area_border

    /**
     * Explicitly null until setArea_in stores an array. A caller must check for null before
     * indexing it or taking its length.
     */
    private String[] area_in = null;            // принадлежность к зонам
    /**
     * All sums start at 0 and are plain doubles. Nothing in this class combines them, so any
     * relation among summ_dist, summ_area_add, summ_tarif_add, summ_correct, summ_finish and
     * summ_finish_with_bonuses is kept by the code that sets them.
     */
    private double summ_area_add = 0;           // Сумма доплаты зон
    private double summ_tarif_add = 0;          // Сумма добавлений к тарифу
    private double summ_correct = 0;            // Сумма корректировки к заказу
    private double summ_bonus_fact = 0;         // Фактическая сумма бонусов
    /**
     * An array of boxed Boolean that starts null. Once set, its elements can also be null, and
     * reading one as a condition unboxes it and throws on a null element.
     */
    private Boolean[] tarif_add = null;         // Массив включения доп.тарифа
    /**
     * Starts false and changes only through setTarif_add_changed_by_driver. Its getter uses the
     * get prefix rather than is.
     */
    private boolean tarif_add_changed_by_driver = false; // Доп тариф изменен водителем
    /**
     * These doubles and the time ints below have no initializer, so by Java's field defaults they
     * read as 0 until set.
     */
    private double distance;                    // расстояние
    private double summ_dist;                   // Сумма пробега
    private double summ_dist_min;
    private double summ_finish;                 // Конечная суммы документа заказа
    private double summ_finish_with_bonuses;    // Конечная сумма документа с учетом использования бонусов
    /**
     * Read and written through getPrice_start and setPrice_start, whose names drop the add_
     * prefix. add_price_finish works the same way through getPrice_finish and setPrice_finish.
     */
    private double add_price_start;             // доплата в начале
    private double add_price_finish;            // доплата в конце
    private double account_main_rating;              // общий рейтинг водителя
    private int time_order_wait;
    private int time_wait;
    private int time_wait_to_wait;
    private int time_client_wait;
    private int T_time_wait;
    private int T_time_client_wait;
    private int T_speed_wait;
    private int T_speed_wait_test;
    private int T_downtime_add;
    /**
     * Boxed Long with no initializer, so getTime_go_to_client returns null until it is set.
     * Assigning the result to a long, or doing arithmetic with it, before then throws
     * NullPointerException. time_service, by contrast, starts at 0L.
     */
    private Long time_go_to_client;          // время начала выезда на заказ
    /**
     * Stays null until setLast_location runs. The separate latitude, longitude and altitude fields
     * are not derived from it and must be set on their own.
     */
    private Location last_location = null;          // последняя полученная позиция
    /**
     * Coordinates start at 0, which is also a possible position. A reader therefore cannot tell
     * from the number alone whether a position has been stored.
     */
    private double latitude = 0;                    // текущая широта
    private double longitude = 0;                   // текущая долгота
    private double altitude = 0;                    // текущая высота
    /**
     * The previous position has its own fields, and nothing here copies the current values into
     * them. A caller that wants to keep the old fix must call the _last setters before it
     * overwrites the current coordinates.
     */
    private double latitude_last = 0;               // предыдущая широта
    private double longitude_last = 0;              // предыдущая долгота
    private double altitude_last = 0;               // предыдущая высота
    /**
     * A float, unlike the coordinates, which are doubles. It starts at 0.0f.
     */
    private float degrees = 0.0f;                   // градус направления
    /**
     * tracker_on starts false and first_start starts true. Both change only through their setters,
     * which store the given value without checking the other flag.
     */
    private boolean tracker_on = false;     // включить или выключить трекер
    private boolean first_start = true;     // первый запуск трекера
    private int tracker_type = 0;           // тип трекера


    // переменные с таба авторизации
    private boolean on_line = false;                        // в сети
    /**
     * Public, and read or written directly, with no accessor. It starts true, and need_finish_app
     * below starts false.
     */
    public boolean need_check_work_with_gps = true;         // включить принудительно проверку WORK_WITH_GPS
    public boolean need_finish_app = false;                 // Завершить приложение

    // переменные состояния
    private int work_status = 0;                    // Состояние работы

    // перменные обмена HTTP
    private String http_request;               // переменная для передаваемой строки запроса
    /**
     * An int starting at 5000. Any string request_timer holds is stored separately and is not
     * turned into this value by this class.
     */
    private int http_timer = 5000;             // таймер http

    // все диспетчеры
    private String[][] order_list;           // массив заказов
    private String[][] pr_order_list;        // массив предварительных заказов
    private String[][] my_order_list;        // массив заказов пользователя
    private String[][] my_order_change;      // массив измененных заказов пользователя
    /**
     * Last-received ids start at 0, and their setters store any int given. A caller must do its
     * own comparison if it wants the id to move only forward.
     */
    private int id_order_last = 0;                  // последний полученный заказ
    private int id_order_pr_last = 0;               // последний полученный предварительный заказ
    private int id_auction_last = 0;                // последний полученный аукцион
    private String[][] sectors_list;         // массив участков
    /**
     * Starts at 0 and is set as a plain int. Nothing here checks it against the length of
     * sectors_list.
     */
    private int id_sector_list = 0;                 // активный участок из списка
    private String[][] message;              // вывод сообщений диспетчера
    private String[][] cars_position;        // позиционирование машин

    private String[][] auction;              // массив аукционов
    private String[][] account_rating;       // Рейтинг водителя
    private String[][] temp_account_rating;  // Временный рейтинг водителя
    private String[][] account_info;         // информация о водителе
    private String[][] account_balance;      // баланс водителя
    private String[][] sinfo;                // информация об участке
    private String[][] log_in;               // возвращаемые данные при авторизации
    private String[][] order_assigned;       // информация о назначенном заказе
    private String[][] list_of_updates;     // информация об обновлениях приложения
    private String[][] take_order;           // взятый заказ
    private String[][] left_order;           // отмененный заказ

    /**
     * Starts null like the other tables. Its accessors sit near account_main_rating rather than
     * beside the other tariff getters.
     */
    private String[][] tarif_add_list;       // Коэффиценты доплат к тарифу


    // очереди запросов к серверу
    private String[] URL_set_order_list = new String[100];
    private String[] URL_take_order_list = new String[100];
    private String[] URL_take_order_id_list = new String[100];
    private String[] URL_left_order = new String[100];
    private String[] URL_left_order_id = new String[100];
    private String[] URL_set_auction = new String[100];


    /**
     * Request strings start empty rather than null, except URL_login_id, which has no initializer
     * and stays null until set.
     */
    private String URL_p_l = "";
    /**
     * The only request string with text by default: a single name=value pair led by an ampersand.
     */
    private String URL_login = "&log_in=1";         // авторизация
    private String URL_login_id;                    // для проверки логина
    private String URL_orders = "";                 // список заказов
    private String URL_my_orders = "";              // список моих заказов
    private String URL_set_car_line = "";           // постановка на линию
    private String URL_car_doing = "";
    private String URL_set_x_y = "";                // отправить координаты
    private String URL_get_car_line_areas = "";     // зоны на линии
    private String URL_sos = "";                    // отправка сообщения сос
    private String URL_set_work_status = "";        // отправка сообщения о состоянии работы
    private String URL_sector_info = "";            // Получить информацию по участку
    private String URL_get_account_info = "";       // получить информацию по счету
    private String URL_message = "";                // получение сообщений от диспетчера
    private String URL_get_setup = "";              // запрос установок
    /**
     * An int with no initializer, so it reads 0 until setCount_order runs. Nothing here keeps it
     * in step with the length of order_list.
     */
    private int count_order;                        // количество заказов
    private String URL_get_cars_position = "";      // позиционирование машин
    private String URL_set_phone_to_client = "";    // Отправить телефон клиенту


    /**
     * Only calls the platform's onCreate. All defaults come from the field initializers, which
     * have already run by the time this method is called.
     */
    @Override
    public void onCreate() {
        super.onCreate();

    }

    /**
     * Returns the fixed name set at construction. Like every getF_ getter, it has no matching
     * setter.
     */
    public String getF_setup() {
        return f_setup;
    }

    public String getF_message() {
        return f_message;
    }

    public String getF_tarif() {
        return f_tarif;
    }
    public String getF_tarif_km() {
        return f_tarif_km;
    }
    public String getF_tarif_time() {
        return f_tarif_time;
    }
    public String getF_tarif_area() {
        return f_tarif_area;
    }
    public String getF_area_border() {
        return f_area_border;
    }
    public String getF_take_order() {
        return f_take_order;
    }
    public String getF_left_order() {
        return f_left_order;
    }
    public String getF_dist_coef() {
        return f_dist_coef;
    }
    public String getF_login_setup() {
        return f_login_setup;
    }
    /**
     * The same fixed-name pattern as the other getF_ getters, written on one line.
     */
    public String getF_selected_sounds() {return f_selected_sounds;}
    public String getTest() {
        return test;
    }
    public void setTest(String test) {
        this.test = test;
    }
    /**
     * Returns an empty string, not null, when no active address has been stored.
     */
    public String getS_ip_address_active() {
        return s_ip_address_active;
    }
    public void setS_ip_address_active(String s_ip_address_active) {
        this.s_ip_address_active = s_ip_address_active;
    }
    public String getS_ip_address() {
        return s_ip_address;
    }
    public void setS_ip_address(String s_ip_address) {
        this.s_ip_address = s_ip_address;
    }
    public String getS_key() {
        return s_key;
    }
    public void setS_key(String s_key) {
        this.s_key = s_key;
    }
    public String getS_ip_address2() {
        return s_ip_address2;
    }
    public void setS_ip_address2(String s_ip_address2) {
        this.s_ip_address2 = s_ip_address2;
    }
    public String getS_key2() {
        return s_key2;
    }
    public void setS_key2(String s_key2) {
        this.s_key2 = s_key2;
    }

    public String getS_login() {
        return s_login;
    }
    public void setS_login(String s_login) {
        this.s_login = s_login;
    }
    public String getS_pass() {
        return s_pass;
    }
    public void setS_pass(String s_pass) {
        this.s_pass = s_pass;
    }
    public String getS_sound_path() {
        return s_sound_path;
    }
    public void setS_sound_path(String s_sound_path) {
        this.s_sound_path = s_sound_path;
    }
    /**
     * Returns the text_size field, 100 by default, despite the camelCase name that differs from
     * most getters here.
     */
    public int getTextSize() {
        return text_size;
    }
    public void setTextSize(int _text_size)
    {
        text_size = _text_size;
    }
    public String getS_unit() {
        return s_unit;
    }
    public void setS_unit(String s_unit) {
        this.s_unit = s_unit;
    }
    public String getS_display_cost() {
        return s_display_cost;
    }
    public void setS_display_cost(String s_display_cost) {
        this.s_display_cost = s_display_cost;
    }
    public String getS_display_my_cost() {
        return s_display_my_cost;
    }
    public void setS_display_my_cost(String s_display_my_cost) {
        this.s_display_my_cost = s_display_my_cost;
    }
    public String getS_voice_lang() {
        return s_voice_lang;
    }
    public void setS_voice_lang(String s_voice_lang) {
        this.s_voice_lang = s_voice_lang;
    }
    public int getStyle_light() {
        return style_light;
    }
    public void setStyle_light(int style_light) {
        this.style_light = style_light;
    }
    public String getCar_type_lock() {
        return car_type_lock;
    }
    /**
     * Stores the string as given, with no mapping of empty input to a default, unlike setBtn_exit
     * and setT_tarif_add.
     */
    public void setCar_type_lock(String car_type_lock) { this.car_type_lock = car_type_lock; }
    public String getFix_tarif_type_car() {
        return fix_tarif_type_car;
    }
    public void setFix_tarif_type_car(String fix_tarif_type_car) { this.fix_tarif_type_car = fix_tarif_type_car; }
    public String getBtn_cofee() {
        return btn_cofee;
    }
    public void setBtn_cofee(String btn_cofee) {
        this.btn_cofee = btn_cofee;
    }
    public String getBtn_reset() {
        return btn_reset;
    }
    public void setBtn_reset(String btn_reset) {
        this.btn_reset = btn_reset;
    }
    public String getBtn_exit_car_line() {
        return btn_exit_car_line;
    }
    public void setBtn_exit_car_line(String btn_exit_car_line) {
        this.btn_exit_car_line = btn_exit_car_line;
    }
    public String getBtn_cancel() {
        return btn_cancel;
    }
    public void setBtn_cancel(String btn_cancel) {
        this.btn_cancel = btn_cancel;
    }
    public String getBtn_pause() {
        return btn_pause;
    }
    public void setBtn_pause(String btn_pause) {
        this.btn_pause = btn_pause;
    }
    public Double getS_font_size() {
        return s_font_size;
    }
    public void setS_font_size(Double s_font_size) {
        this.s_font_size = s_font_size;
    }
    /**
     * Returns the shared array itself, not a copy, so a write into the result changes the stored
     * presets.
     */
    public String[] getButton() {
        return button;
    }
    /**
     * Stores the given array reference. A null argument makes getButton return null afterwards.
     */
    public void setButton(String[] button) { this.button = button; }
    public String getT_use_min_downtime_if_advance() {
        return t_use_min_downtime_if_advance;
    }
    public void setT_use_min_downtime_if_advance(String t_use_min_downtime_if_advance) { this.t_use_min_downtime_if_advance = t_use_min_downtime_if_advance; }
    public String getT_allow_autoget_orders_in_radius() {
        return t_allow_autoget_orders_in_radius;
    }
    public void setT_allow_autoget_orders_in_radius(String t_allow_autoget_orders_in_radius) { this.t_allow_autoget_orders_in_radius = t_allow_autoget_orders_in_radius; }
    public double getRadius_filter() { return radius_filter; }
    public void setRadius_filter(double radius_filter) {
        this.radius_filter = radius_filter;
    }
    public double getAutoget_radius_filter() { return autoget_radius_filter; }
    public void setAutoget_radius_filter(double autoget_radius_filter) {
        this.autoget_radius_filter = autoget_radius_filter;
    }
    public String getT_show_map_in_orders() { return t_show_map_in_orders; }
    public void setT_show_map_in_orders(String t_show_map_in_orders) { this.t_show_map_in_orders = t_show_map_in_orders; }
    public String getT_hide_orders_swipe() { return t_hide_orders_swipe; }
    public void setT_hide_orders_swipe(String t_hide_orders_swipe) { this.t_hide_orders_swipe = t_hide_orders_swipe; }
    /**
     * Reads the field show_toasts_about_new_orders, whose name has no t_ prefix even though the
     * accessor names do.
     */
    public String getT_show_toasts_about_new_orders() { return show_toasts_about_new_orders; }
    public void setT_show_toasts_about_new_orders(String show_toasts_about_new_orders) { this.show_toasts_about_new_orders = show_toasts_about_new_orders; }
    public String getWork_with_gps() { return work_with_gps; }
    public void setWork_with_gps(String work_with_gps) { this.work_with_gps = work_with_gps; }
    public String getT_show_tarif_prices() { return t_show_tarif_prices; }
    public void setT_show_tarif_prices(String t_show_tarif_prices) { this.t_show_tarif_prices = t_show_tarif_prices; }
    /**
     * Reads dist_coef, which is 1 until set_dist_coef stores another value.
     */
    public double get_dist_coef() {
        return dist_coef;
    }                                // Коефициент расстояния
    public void set_dist_coef(double dist_coef) { this.dist_coef = dist_coef; }
    public int getT_round() {
        return T_round;
    }
    public void setT_round(int t_round) {
        T_round = t_round;
    }
    public String getBtn_exit() {
        return btn_exit;
    }
    /**
     * Replaces an empty string with "t", so setBtn_exit("") stores "t", while "f" or any other
     * text is stored as given. The argument must not be null, because equals is called on it and a
     * null throws NullPointerException.
     */
    public void setBtn_exit(String btn_exit) {
        this.btn_exit = btn_exit.equals("") ? "t" : btn_exit;
    }
    public String getT_tarif_add() {
        return t_tarif_add;
    }
    /**
     * Maps an empty string to "f", the opposite default from setBtn_exit, so setT_tarif_add("")
     * stores "f". A null argument throws NullPointerException from the equals call.
     */
    public void setT_tarif_add(String t_tarif_add) {
        this.t_tarif_add = t_tarif_add.equals("") ? "f" : t_tarif_add;
    }
    public String getRequest_timer() {
        return request_timer;
    }
    /**
     * Stores the text unchecked. A value such as "abc" is kept and only fails when something
     * parses it.
     */
    public void setRequest_timer(String request_timer) {
        this.request_timer = request_timer;
    }
    public String getCheck_tarif_on_trip() {
        return check_tarif_on_trip;
    }
    public void setCheck_tarif_on_trip(String check_tarif_on_trip) {
        this.check_tarif_on_trip = check_tarif_on_trip;
    }
    public int getMap_type() {
        return map_type;
    }
    public void setMap_type(int _map_type) {
        map_type = _map_type;
    }
    /**
     * Reads new_order_window_delay, which is declared further down the class. Java allows this,
     * and the field is already 5000 when any call can reach this method.
     */
    public int getNew_order_window_delay() {return new_order_window_delay;}
    public void setNew_order_window_delay(int new_order_window_delay) {this.new_order_window_delay = new_order_window_delay;}

    public String getMap_server_local() {
        return map_server_local;
    }
    public void setMap_server_local(String _map_server_local) {
        map_server_local = _map_server_local;
    }
    /**
     * Returns the live list, not a copy, so an add or remove on the result changes the stored
     * selection.
     */
    public ArrayList<Integer> getSound_list() {
        return sound_list;
    }
    /**
     * Replaces the list reference outright. The previous list object is no longer held here.
     */
    public void setSound_list(ArrayList<Integer> _sound_list) {
        sound_list = _sound_list;
    }
    public int getT_car_type_def() {
        return T_car_type_def;
    }
    public void setT_car_type_def(int T_car_type_def) {
        this.T_car_type_def = T_car_type_def;
    }
    public String getD_take_order_confirm() {
        return d_take_order_confirm;
    }
    public void setD_take_order_confirm(String d_take_order_confirm) {
        this.d_take_order_confirm = d_take_order_confirm;
    }
    /**
     * Returns the add_price_start field, which reads 0.0 until setPrice_start runs.
     */
    public double getPrice_start() {
        return add_price_start;
    }
    public void setPrice_start(double add_price_start) {
        this.add_price_start = add_price_start;
    }
    /**
     * Returns add_price_finish, which is also 0.0 until it is set.
     */
    public double getPrice_finish() {
        return add_price_finish;
    }
    public void setPrice_finish(double add_price_finish) {
        this.add_price_finish = add_price_finish;
    }
    public int getTracker_type() {return tracker_type;}
    public void setTracker_type(int tracker_type) {this.tracker_type = tracker_type;}
    public boolean isTracker_on() {return tracker_on;}
    public void setTracker_on(boolean tracker_on) {this.tracker_on = tracker_on;}
    public boolean isFirst_start() {return first_start;}
    public void setFirst_start(boolean first_start) {this.first_start = first_start;}

    /**
     * Returns null until setTarif_list runs. Otherwise it returns the stored table itself.
     */
    public String[][] getTarif_list() {
        return tarif_list;
    }
    public void setTarif_list(String[][] tarif_list) {
        this.tarif_list = tarif_list;
    }
    public String[][] getTarif_area() {
        return tarif_area;
    }
    public void setTarif_area(String[][] tarif_area) {
        this.tarif_area = tarif_area;
    }
    public String[][] getTarif_km() {
        return tarif_km;
    }
    public void setTarif_km(String[][] tarif_km) {
        this.tarif_km = tarif_km;
    }
    public String[][] getTarif_time() {
        return tarif_time;
    }
    public void setTarif_time(String[][] tarif_time) {
        this.tarif_time = tarif_time;
    }
    public String[][] getArea_border() {
        return area_border;
    }
    public void setArea_border(String[][] area_border) { this.area_border = area_border; }
    public String[] getArea_in() {
        return area_in;
    }
    public void setArea_in(String[] area_in) {
        this.area_in = area_in;
    }
    public int getTarif_select() {
        return tarif_select;
    }
    /**
     * Stores any int without checking it against the rows of tarif_list.
     */
    public void setTarif_select(int tarif_select) {
        this.tarif_select = tarif_select;
    }
    public int getTarif_old_select() {
        return tarif_old_select;
    }
    public void setTarif_old_select(int tarif_old_select) {
        this.tarif_old_select = tarif_old_select;
    }
    public double getDistance() {
        return distance;
    }
    public void setDistance(double distance) {
        this.distance = distance;
    }
    public double getSumm_dist() {
        return summ_dist;
    }
    public void setSumm_dist(double summ_dist) {
        this.summ_dist = summ_dist;
    }
    public double getSumm_dist_min() {
        return summ_dist_min;
    }
    public void setSumm_dist_min(double summ_dist_min) {
        this.summ_dist_min = summ_dist_min;
    }
    public double getSumm_finish() {
        return summ_finish;
    }
    public void setSumm_finish(double summ_finish) {
        this.summ_finish = summ_finish;
    }
    public double getSumm_finish_with_bonuses() {
        return summ_finish_with_bonuses;
    }
    public void setSumm_finish_with_bonuses(double summ_finish_with_bonuses) {
        this.summ_finish_with_bonuses = summ_finish_with_bonuses;
    }
    public double getSumm_bonus_fact() {
        return summ_bonus_fact;
    }
    public void setSumm_bonus_fact(double summ_bonus_fact) {
        this.summ_bonus_fact = summ_bonus_fact;
    }
    public double getSumm_area_add() {
        return summ_area_add;
    }
    public void setSumm_area_add(double summ_area_add) {
        this.summ_area_add = summ_area_add;
    }
    public double getSumm_tarif_add() {
        return summ_tarif_add;
    }
    public void setSumm_tarif_add(double summ_tarif_add) {
        this.summ_tarif_add = summ_tarif_add;
    }
    public double getSumm_correct() {
        return summ_correct;
    }
    public void setSumm_correct(double summ_correct) {
        this.summ_correct = summ_correct;
    }
    /**
     * Returns the shared Boolean array or null. Elements of the result may also be null.
     */
    public Boolean[] getTarif_add() {
        return tarif_add;
    }
    public void setTarif_add(Boolean[] tarif_add) {
        this.tarif_add = tarif_add;
    }
    /**
     * Returns the primitive flag, which is false until it is set.
     */
    public boolean getTarif_add_changed_by_driver() {
        return tarif_add_changed_by_driver;
    }
    public void setTarif_add_changed_by_driver(boolean _tarif_add_changed_by_driver) {
        tarif_add_changed_by_driver = _tarif_add_changed_by_driver;
    }
    public int getTime_order_wait() {
        return time_order_wait;
    }
    public void setTime_order_wait(int time_order_wait) {
        this.time_order_wait = time_order_wait;
    }
    public int getTime_wait() {
        return time_wait;
    }
    public void setTime_wait( int time_wait ) {
        this.time_wait = time_wait;
    }
    public int getTime_wait_to_wait() {
        return time_wait_to_wait;
    }
    public void setTime_wait_to_wait( int time_wait_to_wait ) {
        this.time_wait_to_wait = time_wait_to_wait;
    }
    public int getTime_client_wait() {
        return time_client_wait;
    }
    public void setTime_client_wait( int time_client_wait ) {
        this.time_client_wait = time_client_wait;
    }
    public int getT_time_wait() {
        return T_time_wait;
    }
    public void setT_time_wait(int t_time_wait) {
        T_time_wait = t_time_wait;
    }

    public int getT_time_client_wait() {
        return T_time_client_wait;
    }
    public void setT_time_client_wait(int t_time_client_wait) {
        T_time_client_wait = t_time_client_wait;
    }
    public int getT_speed_wait() {
        return T_speed_wait;
    }
    public void setT_speed_wait(int t_speed_wait) {
        T_speed_wait = t_speed_wait;
    }
    public int getT_downtime_add() {
        return T_downtime_add;
    }
    public void setT_downtime_add(int t_downtime_add) {
        T_downtime_add = t_downtime_add;
    }
    public int getT_car_type() {
        return T_car_type;
    }
    public void setT_car_type(int t_car_type) {
        T_car_type = t_car_type;
    }
    public int getT_speed_wait_test() {
        return T_speed_wait_test;
    }
    public void setT_speed_wait_test(int t_speed_wait_test) {
        T_speed_wait_test = t_speed_wait_test;
    }
    public boolean isTime_waiting() {
        return time_waiting;
    }
    public void setTime_waiting(boolean time_waiting) {
        this.time_waiting = time_waiting;
    }
    /**
     * Reads gps_timeout, declared at the end of the class with a default of 4000.
     */
    public int getGps_timeout() {
        return gps_timeout;
    }
    public void setGps_timeout(int gps_timeout) {
        this.gps_timeout = gps_timeout;
    }
    /**
     * Reads satelit_fix, declared at the end of the class and 0 until set.
     */
    public int getSatelit_fix() {
        return satelit_fix;
    }
    public void setSatelit_fix(int satelit_fix) { this.satelit_fix = satelit_fix; }
    /**
     * Reads play_sound, 0 until setPlay_sound stores another int.
     */
    public int getPlay_sound() {
        return play_sound;
    }
    public void setPlay_sound(int play_sound) { this.play_sound = play_sound; }
    public String getT_start_time_from_phoned() {
        return t_start_time_from_phoned;
    }
    public void setT_start_time_from_phoned(String t_start_time_from_phoned) {
        this.t_start_time_from_phoned = t_start_time_from_phoned;
    }
    /**
     * Returns the stored Location object itself. Changes made to it through its own setters are
     * seen by every other reader.
     */
    public Location getLast_location() {
        return last_location;
    }
    /**
     * Keeps the reference it is given. Passing null returns the field to its unset state.
     */
    public void setLast_location(Location last_location) {
        this.last_location = last_location;
    }
    public double getLatitude() {
        return latitude;
    }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() {
        return longitude;
    }
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
    public double getAltitude() {
        return altitude;
    }
    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }
    public double getLatitude_last() {
        return latitude_last;
    }
    public void setLatitude_last(double latitude_last) {
        this.latitude_last = latitude_last;
    }
    public double getLongitude_last() {
        return longitude_last;
    }
    public void setLongitude_last(double longitude_last) {
        this.longitude_last = longitude_last;
    }
    public double getAltitude_last() {
        return altitude_last;
    }
    /**
     * Stores only the previous altitude. Latitude_last and longitude_last have their own setters,
     * and the three are not updated together.
     */
    public void setAltitude_last(double altitude_last) {
            this.altitude_last = altitude_last;
    }
    public float getDegrees() {
        return degrees;
    }
    public void setDegrees(float degrees) {
        this.degrees = degrees;
    }
    public String getCorrect_summ() {
        return correct_summ;
    }
    public void setCorrect_summ(String correct_summ) {
        this.correct_summ = correct_summ;
    }
    public String getT_adv_downtime() {
        return T_adv_downtime;
    }
    public void setT_adv_downtime(String T_adv_downtime) { this.T_adv_downtime = T_adv_downtime; }
    public String getT_phone_driver_client() {
        return t_phone_driver_client;
    }
    public void setT_phone_driver_client(String phone_driver_client) { this.t_phone_driver_client = phone_driver_client; }
    public String getDisplay_new_order_window() {
        return display_new_order_window;
    }
    public void setDisplay_new_order_window(String _display_new_order_window) { this.display_new_order_window = _display_new_order_window; }
    public String getDisp_start_price_after_stop() {
        return disp_start_price_after_stop;
    }
    public void setDisp_start_price_after_stop(String _disp_start_price_after_stop) { this.disp_start_price_after_stop = _disp_start_price_after_stop; }
    /**
     * Returns the auction table or null, with no copy made.
     */
    public String[][] getAuction() {
        return auction;
    }
    /**
     * Replaces the auction table reference.
     */
    public void setAuction( String[][] _auction ) {
        this.auction = _auction;
    }

    public String[][] getOrder_list() {
        return order_list;
    }
    public void setOrder_list(String[][] order_list) {
        this.order_list = order_list;
    }
    public String[][] getPr_order_list() {
        return pr_order_list;
    }
    public void setPr_order_list(String[][] pr_order_list) {
        this.pr_order_list = pr_order_list;
    }
    public String[][] getMy_order_list() {
        return my_order_list;
    }
    public void setMy_order_list(String[][] my_order_list) {
        this.my_order_list = my_order_list;
    }
    public String[][] getMy_order_change() {
        return my_order_change;
    }
    public void setMy_order_change(String[][] my_order_change) {
        this.my_order_change = my_order_change;
    }
    public String[][] getSectors_list() {
        return sectors_list;
    }
    public void setSectors_list(String[][] sectors_list) {this.sectors_list = sectors_list;}
    public String[][] getOrder_assigned() {
        return order_assigned;
    }
    public void setOrder_assigned(String[][] order_assigned) { this.order_assigned = order_assigned; }
    public String[][] getLog_in() {
        return log_in;
    }
    public void setLog_in(String[][] log_in) { this.log_in = log_in; }
    public String[][] getMessage() { return message; }
    public void setMessage(String[][] message) { this.message = message; }
    public String[][] getSinfo() { return sinfo; }
    public void setSinfo(String[][] sinfo) { this.sinfo = sinfo; }
    /**
     * Reads areas_info, declared as the last field with no initializer, so it returns null until
     * setAreas_info runs.
     */
    public String[][] getAreas_info() { return areas_info; }
    public void setAreas_info(String[][] areas_info) { this.areas_info = areas_info; }
    public String[][] getTake_order() { return take_order; }
    public void setTake_order(String[][] take_order) { this.take_order = take_order; }
    public String[][] getLeft_order() { return left_order; }
    public void setLeft_order(String[][] left_order) { this.left_order = left_order; }
    public String[][] getAccount_info() { return account_info; }
    public void setAccount_info(String[][] account_info) { this.account_info = account_info; }
    public String[][] getAccount_balance() { return account_balance; }
    public void setAccount_balance(String[][] account_balance) { this.account_balance = account_balance; }
    public String[][] getAccount_rating() { return account_rating; }
    public void setAccount_rating(String[][] account_rating) { this.account_rating = account_rating; }
    /**
     * Reads temp_account_rating, a separate table from account_rating. Setting one does not change
     * the other.
     */
    public String[][] getTempAccount_rating() { return temp_account_rating; }
    public void setTempAccount_rating(String[][] temp_account_rating) { this.temp_account_rating = temp_account_rating; }

    /**
     * A single double, kept separately from the account_rating table and 0.0 until set.
     */
    public double getAccount_main_rating() { return account_main_rating; }
    public void setAccount_main_rating(double main_rating) { this.account_main_rating = main_rating; }

    public String[][] getTarif_add_list() { return tarif_add_list; }
    public void setTarif_add_list(String[][] tarif_add_list) { this.tarif_add_list = tarif_add_list; }

    /**
     * A one-dimensional array declared next to its accessors. It is null until setMy_order_active
     * runs.
     */
    private String[] my_order_active;     // массив информации по активной заявке
    public String[] getMy_order_active() {
        return my_order_active;
    }
    public void setMy_order_active(String[] my_order_active) {
        this.my_order_active = my_order_active;
    }
    /**
     * Declared beside its accessors and false by default. Its getter uses the get prefix.
     */
    private boolean orderWaitActive = false;
    public boolean getOrderWaitActive() { return orderWaitActive; }
    public void setOrderWaitActive(boolean _orderWaitActive) {
        this.orderWaitActive = _orderWaitActive;
    }
    public String getHttp_request() {
        return http_request;
    }
    public void setHttp_request(String http_request) {
        this.http_request = http_request;
    }
    /**
     * Returns the boxed flag, which is true by default and null if null was set.
     */
    public Boolean getUpdate_http() {
        return update_http;
    }
    public void setUpdate_http(Boolean update_http) { this.update_http = update_http; }
    /**
     * Returns the 100-slot queue itself, so writes to the result land in the shared queue.
     */
    public String[] getURL_set_order_list() {
        return URL_set_order_list;
    }
    /**
     * Replaces the whole queue array. The new array may have any length, or be null, and later
     * getter calls return it.
     */
    public void setURL_set_order_list(String[] uRL_set_order_list) {
        URL_set_order_list = uRL_set_order_list;
    }
    public String[] getURL_take_order_list() {
        return URL_take_order_list;
    }
    public void setURL_take_order_list(String[] uRL_take_order_list) {
        URL_take_order_list = uRL_take_order_list;
    }
    public String[] getURL_take_order_id_list() {
        return URL_take_order_id_list;
    }
    public void setURL_take_order_id_list(String[] uRL_take_order_id_list) {
        URL_take_order_id_list = uRL_take_order_id_list;
    }
    public String[] getURL_left_order() {
        return URL_left_order;
    }
    public void setURL_left_order(String[] uRL_left_order) {
        URL_left_order = uRL_left_order;
    }
    public String[] getURL_left_order_id() {
        return URL_left_order_id;
    }
    public void setURL_left_order_id(String[] uRL_left_order_id) {
        URL_left_order_id = uRL_left_order_id;
    }
    public String[] getURL_set_auction() {
        return URL_set_auction;
    }
    public void setURL_set_auction(String[] uRL_set_auction) {
        URL_set_auction = uRL_set_auction;
    }
    public String getURL_p_l() {
        return URL_p_l;
    }
    public void setURL_p_l(String uRL_p_l) {URL_p_l = uRL_p_l;}
    /**
     * Returns "&log_in=1" until setURL_login replaces it.
     */
    public String getURL_login() {
        return URL_login;
    }
    public void setURL_login(String uRL_login) {
        URL_login = uRL_login;
    }
    /**
     * Returns null until setURL_login_id runs, unlike the other request strings, which start
     * empty.
     */
    public String getURL_login_id() {
        return URL_login_id;
    }
    public void setURL_login_id(String uRL_login_id) {
        URL_login_id = uRL_login_id;
    }
    public String getURL_orders() {
        return URL_orders;
    }
    public void setURL_orders(String uRL_orders) {
        URL_orders = uRL_orders;
    }
    public String getURL_my_orders() {
        return URL_my_orders;
    }
    public void setURL_my_orders(String uRL_my_orders) {
        URL_my_orders = uRL_my_orders;
    }
    public String getURL_set_car_line() { return URL_set_car_line; }
    public void setURL_set_car_line(String uRL_set_car_line) {
        URL_set_car_line = uRL_set_car_line;
    }
    public String getURL_car_doing() { return URL_car_doing; }
    public void setURL_car_doing(String uRL_car_doing) {
        URL_car_doing = uRL_car_doing;
    }
    public String getURL_set_x_y() {
        return URL_set_x_y;
    }
    public void setURL_set_x_y(String uRL_set_x_y) {
        URL_set_x_y = uRL_set_x_y;
    }
    public String getURL_get_car_line_areas() {return URL_get_car_line_areas;}
    public void setURL_get_car_line_areas(String uRL_get_car_line_areas) {URL_get_car_line_areas = uRL_get_car_line_areas;}
    public String getURL_sos() {
        return URL_sos;
    }
    public void setURL_sos(String uRL_sos) {
        URL_sos = uRL_sos;
    }
    public String getURL_set_work_status() {
        return URL_set_work_status;
    }
    public void setURL_set_work_status(String uRL_set_work_status) {
        URL_set_work_status = uRL_set_work_status;
    }
    public String getURL_sector_info() {
        return URL_sector_info;
    }
    public void setURL_sector_info(String uRL_sector_info) {
        URL_sector_info = uRL_sector_info;
    }
    public String getURL_get_account_info() {
        return URL_get_account_info;
    }
    public void setURL_get_account_info(String uRL_get_account_info) { URL_get_account_info = uRL_get_account_info; }
    public String getURL_message() {
        return URL_message;
    }
    public void setURL_message(String uRL_message) {
        URL_message = uRL_message;
    }
    public String getURL_get_setup() {
        return URL_get_setup;
    }
    public void setURL_get_setup(String uRL_get_setup) {URL_get_setup = uRL_get_setup;}
    /**
     * Returns a String id. id_order_last below is an int, so comparing the two requires a
     * conversion.
     */
    public String getId_order_select() {
        return id_order_select;
    }
    public void setId_order_select(String id_order_select) { this.id_order_select = id_order_select; }
    /**
     * Returns the last order id as an int, 0 before any setter call.
     */
    public int getId_order_last() {
        return id_order_last;
    }
    public void setId_order_last(int id_order_last) {this.id_order_last = id_order_last;}
    public int getId_order_pr_last() {
        return id_order_pr_last;
    }
    public void setId_order_pr_last(int id_order_pr_last) {this.id_order_pr_last = id_order_pr_last;}
    public int getId_auction_last() {
        return id_auction_last;
    }
    public void setId_auction_last(int _id_auction_last) {this.id_auction_last = _id_auction_last;}
    public String getCall_position() {
        return call_position;
    }
    public void setCall_position(String call_position) {
        this.call_position = call_position;
    }
    public int getCount_order() {
        return count_order;
    }
    /**
     * Stores the count as given. Nothing here checks it against the order tables.
     */
    public void setCount_order(int count_order) { this.count_order = count_order;}
    public String getURL_get_cars_position() {
        return URL_get_cars_position;
    }
    public void setURL_get_cars_position(String uRL_get_cars_position) { URL_get_cars_position = uRL_get_cars_position; }
    public String getURL_set_phone_to_client() { return URL_set_phone_to_client; }
    public void setURL_set_phone_to_client(String uRL_set_phone_to_client) { URL_set_phone_to_client = uRL_set_phone_to_client; }
    /**
     * Reads on_line, false until setOn_line runs.
     */
    public boolean isOn_line() {return on_line;}
    public void setOn_line(boolean on_line) {this.on_line = on_line;}
    public int getWork_status() { return work_status; }
    public void setWork_status(int work_status) { this.work_status = work_status; }
    public int getWork_service() { return work_service; }
    public void setWork_service(int work_service) { this.work_service = work_service; }
    public int getWork_application() { return work_application; }
    public void setWork_application(int work_application) { this.work_application = work_application; }
    /**
     * Returns the int timer, 5000 by default.
     */
    public int getHttp_timer() {return http_timer;}
    public void setHttp_timer(int http_timer) {this.http_timer = http_timer;}
    public String getId_msg() {return id_msg;}
    public void setId_msg(String id_msg) {this.id_msg = id_msg;}
    /**
     * Returns a boxed Boolean, false by default. Unboxing a null that was set throws.
     */
    public Boolean getNew_order() {
        return new_order;
    }
    public void setNew_order(Boolean new_order) {
        this.new_order = new_order;
    }
    public Boolean getTab_new_order() {
        return tab_new_order;
    }
    public void setTab_new_order(Boolean tab_new_order) {
        this.tab_new_order = tab_new_order;
    }
    /**
     * May return null before any time has been stored.
     */
    public Long getTime_go_to_client() {return time_go_to_client;}
    public void setTime_go_to_client(Long time_go_to_client) {this.time_go_to_client = time_go_to_client;}
    public int getId_sector_list() {return id_sector_list;}
    public void setId_sector_list(int id_sector_list) {this.id_sector_list = id_sector_list;}
    public String[][] getCars_position() {
        return cars_position;
    }
    public void setCars_position(String[][] cars_position) {
        this.cars_position = cars_position;
    }
    /**
     * Returns time_service, a Long that starts at 0L.
     */
    public Long getTime_service() {return time_service;}
    public void setTime_service(Long time_service) { this.time_service = time_service;}
    /**
     * Declared after the methods that use it, which Java allows. Its initializer still runs at
     * construction, so getNew_order_window_delay returns 5000 from the start.
     */
    private int new_order_window_delay = 5000;  // задержка окна нового заказа
    /**
     * Unlike time_go_to_client, this Long has a non-null default, so its getter never returns null
     * unless null is set.
     */
    private Long time_service = 0L;                // время сервиса
    public String getCall_sos() {return call_sos;}
    public void setCall_sos(String call_sos) { this.call_sos = call_sos;}
    /**
     * Returns the primitive flag, false by default, using the get prefix.
     */
    public boolean getRegister_by_link() {return register_by_link;}
    public void setRegister_by_link(boolean _register_by_link) {this.register_by_link = _register_by_link;}
    /**
     * Returns version_of_app, 1.0 until setVersionOfApp changes it.
     */
    public double getVersionOfApp() { return version_of_app; }
    public void setVersionOfApp(double _version_of_app) { this.version_of_app = _version_of_app;}
    /**
     * Returns list_of_updates, which is null until setListOfUpdates runs.
     */
    public String[][] getListOfUpdates() { return list_of_updates; }
    public void setListOfUpdates(String[][] _list_of_updates) { this.list_of_updates = _list_of_updates; }
    /**
     * These three ints are declared at the end of the class but are initialized at construction,
     * so their getters already return 4000, 0 and 0.
     */
    private int gps_timeout = 4000;                 // таймаут gps
    private int satelit_fix = 0;                    // фикс по спутникам
    private int play_sound = 0;                     // проиграть звук
    /**
     * Has no initializer and no comment of its own. It stays null until setAreas_info runs.
     */
    private String[][] areas_info;
}
